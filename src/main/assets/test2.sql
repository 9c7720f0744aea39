-- Country dialling codes: English name, code, ISO prefix, Simplified Chinese, Traditional Chinese,
-- Japanese name, pinyin index. Startup runs each insert line of this file once, on an empty table.
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('United States','1','US','美国','美國','アメリカ合衆国','meiguo');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Canada','1','CA','加拿大','加拿大','カナダ','jianada');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Russia','7','RU','俄罗斯','俄羅斯','ロシア','eluosi');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('France','33','FR','法国','法國','フランス','faguo');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Spain','34','ES','西班牙','西班牙','スペイン','xibanya');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Italy','39','IT','意大利','意大利','イタリア','yidali');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('United Kingdom','44','GB','英国','英國','イギリス','yingguo');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Germany','49','DE','德国','德國','ドイツ','deguo');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Mexico','52','MX','墨西哥','墨西哥','メキシコ','moxige');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Brazil','55','BR','巴西','巴西','ブラジル','baxi');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Malaysia','60','MY','马来西亚','馬來西亞','マレーシア','malaixiya');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Australia','61','AU','澳大利亚','澳洲','オーストラリア','aodaliya');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Indonesia','62','ID','印度尼西亚','印尼','インドネシア','yindunixiya');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Philippines','63','PH','菲律宾','菲律賓','フィリピン','feilvbin');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('New Zealand','64','NZ','新西兰','紐西蘭','ニュージーランド','xinxilan');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Singapore','65','SG','新加坡','新加坡','シンガポール','xinjiapo');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Thailand','66','TH','泰国','泰國','タイ','taiguo');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Japan','81','JP','日本','日本','日本','riben');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('South Korea','82','KR','韩国','韓國','韓国','hanguo');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Vietnam','84','VN','越南','越南','ベトナム','yuenan');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('China','86','CN','中国','中國','中国','zhongguo');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('India','91','IN','印度','印度','インド','yindu');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Hong Kong','852','HK','香港','香港','香港','xianggang');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Macau','853','MO','澳门','澳門','マカオ','aomen');
Insert  Into countrycode (countryname,countrycode,countryprefix,countrynamezh,countrynamezhs,countrynamejp,pinyindex) Values ('Taiwan','886','TW','台湾','台灣','台湾','taiwan');
