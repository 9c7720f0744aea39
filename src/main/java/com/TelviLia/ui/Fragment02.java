/*
 * Shows the second page image, chosen from two inputs: the UI language of the default Locale and a
 * country code stored under the countrycode preference. onActivityCreated first reduces the locale
 * to ENG, MAN or CAN with ordered checks in which the last match wins. A second chain on the
 * stored code then selects a region-specific P2 asset and places it in img_id2. The language
 * decides the branch and the code decides the file inside it, and MAN and CAN map every code to
 * the same asset.
 */
package com.TelviLia.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.openfilelist;

import java.util.Locale;

public class Fragment02 extends Fragment {

	public static final String THIS_FILE = "Fragment02";	
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
	        // Inflated with no parent, so layout_ attributes on the layout's root are not resolved
	        // against a container; the fragment manager attaches the returned view.
	        View view = inflater.inflate(R.layout.fragment02, null);
	        return view;
	    }
	  
	  @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	       
	        
	        // Reads the stored country code; the default "" applies when none is saved and sends
	        // every code chain below to its final else.
	        PreferencesProviderWrapper Preferences = new PreferencesProviderWrapper(getActivity());		
			String devicecountrycode=Preferences.getPreferenceStringValue("countrycode", "");
			
			
			String language="";
			String country="";
			String languageTag="";			
			
			Locale current=null;
			 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {		 
				LocaleList myList;
				myList = LocaleList.getDefault();
				Locale current_default = myList.get(0);				
				current = current_default;				
			 }else{		
				current = Locale.getDefault();						
			 }
	
									
			// Region and language subtags of the default locale, such as HK and zh; together with
			// languageTag they are the only locale values that steer the choice.
			country= Locale.getDefault().getCountry();
			language=Locale.getDefault().getLanguage(); //zh			
							
		
			
			// On API levels below 21 languageTag stays empty, which routes Chinese locales to the
			// country-based checks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	
				languageTag=Locale.getDefault().toLanguageTag(); //zh-Hant-HK				
			}
		    
		  
			// Used only for the diagnostic log lines that follow.
			String DisplayLanguage=Locale.getDefault().getDisplayLanguage();//中文
			String ISO3Language=Locale.getDefault().getISO3Language();//zho
			String ISO3Country=Locale.getDefault().getISO3Country();//HKG
			
		    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getDisplayCountry:"+Locale.getDefault().getDisplayCountry());
		    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getISO3Country:"+ISO3Country);				 
		    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getISO3Language:"+ISO3Language); 
		    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getDisplayLanguage:"+DisplayLanguage); 
		    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  toLanguageTag:"+languageTag); 		    		    
		    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getLanguage:"+language); 
		    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  getCountry:"+country); 
		    
		    
		    
		    // ENG = English, MAN = simplified Chinese, CAN = traditional Chinese
		    String system_use_lan="";		    
			    
			    
			    	  // Any language other than the literal zh-Hant makes ENG the starting value;
			    	  // the checks below may replace it, but the string is never empty from here
			    	  // on.
			    	  if (language!=null&&language.equalsIgnoreCase("zh-Hant")) { 
			    		  system_use_lan="CAN";						    		 
				        }else{				    		 
				    		 system_use_lan="ENG";
				    		
				    		} 
				    	  if (language!=null&&language.equalsIgnoreCase("zh-Hans")) { 
				    		  system_use_lan="MAN";				    	  
				    	  }
				    
				    
				    
				    // Finer checks apply to Chinese only; every other language keeps ENG.
				    if (language!=null&&language.equalsIgnoreCase("zh")) {
				    	 // Order matters because each match overwrites the last. For zh-Hans-HK
				    	 // the exact zh-Hans-HK test and then the zh-Hans substring test both set
				    	 // MAN; for zh-TW only the zh-TW test fires, giving CAN; zh-SG matches
				    	 // nothing and remains ENG.
				    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				    		 if (languageTag!=null&&(languageTag.equalsIgnoreCase("zh-MO")||languageTag.equalsIgnoreCase("zh-Hant-MO"))) {
				    			 system_use_lan="CAN";							    			 
					         }
				    		 
				    		 
				    		 if (languageTag!=null&&(languageTag.equalsIgnoreCase("zh-HK")||languageTag.equalsIgnoreCase("zh-Hant-HK"))) {
				    			 system_use_lan="CAN";							    			 
					         }
				    		 
				    		
				    		 
				    		 if (languageTag!=null&&(languageTag.equalsIgnoreCase("zh-TW")||languageTag.equalsIgnoreCase("zh-Hant-TW"))) {
				    			 system_use_lan="CAN";							    			 
					         }
				    		 
				    		
				    		 
					    
				    		 if (languageTag!=null&&(languageTag.equalsIgnoreCase("zh-CN")||languageTag.equalsIgnoreCase("zh-Hans-CN"))) {
				    			 system_use_lan="MAN";							    			 
					         }
				    		 
				    		 
				    		 if (languageTag!=null&&languageTag.equalsIgnoreCase("zh-Hant-CN")) {
				    			 system_use_lan="CAN";	
				    		 }
				    		 
				    		 if (languageTag!=null&&languageTag.equalsIgnoreCase("zh-Hans-HK")) {
				    			 system_use_lan="MAN";	
				    		 }
				    		 
				    		 if (languageTag!=null&&languageTag.equalsIgnoreCase("zh-Hans-TW")) {
				    			 system_use_lan="MAN";	
				    		 }	
				    		 
				    		 
				    		 
				    		 if (languageTag!=null&&languageTag.equalsIgnoreCase("zh-Hans-MO")) {
				    			 system_use_lan="MAN";	
				    		 }	
				    				    				    		 
				    		 
				    		 // The script substring tests run after all exact matches and
				    		 // therefore settle every tag that contains zh-Hans or zh-Hant,
				    		 // whatever its region part.
				    		 if (languageTag!=null&&languageTag.indexOf("zh-Hans")>=0) {
				    			 system_use_lan="MAN";	
				    		 }
				    		 
				    		 
				    		 if (languageTag!=null&&languageTag.indexOf("zh-Hant")>=0) {
				    			 system_use_lan="CAN";	
				    		 }

				    		    		
							 Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  toLanguageTag:"+languageTag+" system_use_lan:"+system_use_lan); 
				    		 	    					    		 
					    }else{					    
					    		 			    
					    	  // Pre-API-21 fallback for Chinese, decided by region: MO, HK and TW
					    	  // give CAN, CN gives MAN, and any other region leaves ENG.
					    	  if (country!=null&&country.equalsIgnoreCase("MO")) { 
						    		 system_use_lan="CAN";						    		 
							    	}
					    	 
								  if (country!=null&&country.equalsIgnoreCase("HK")) { 
						    		 system_use_lan="CAN";						    		 
							    	}
								  
							  
								  if (country!=null&&country.equalsIgnoreCase("TW")) { 
						    		 system_use_lan="CAN";						    		 
							    	}
								  
								  if (country!=null&&country.equalsIgnoreCase("CN")) { 
							    		 system_use_lan="MAN";						    		 
								        }
								 					    		 					    		 
					    }
				    	 
				    }
				    
				    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  system_use_lan:"+system_use_lan); 
				    
				    // English is forced to ENG after the log line above, so that line shows the
				    // value from before this override.
				    if (language!=null&&language.equalsIgnoreCase("en")) { 
			    		 system_use_lan="ENG";							    			 
				    }
	
	
				    
				    // In the English branch each listed code has its own P2 English asset: 852 HK,
				    // 65 SG, 60 MY, 886 TW; any other code, including "", falls back to the HK
				    // English image.
				    if (system_use_lan.equalsIgnoreCase("ENG")) { 
				    	             
				    	            ImageView img=null;  				    	
								    img=(ImageView)getActivity().findViewById(R.id.img_id2);				
								
								    // The literal is the receiver of equalsIgnoreCase, so a null
								    // code compares false rather than throwing, and ends in the
								    // final else.
								    if ("852".equalsIgnoreCase(devicecountrycode)) {
								    	   Bitmap bimg= null;
								           bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_HK_ENG.jpg");
								           img.setImageBitmap(bimg);
								    	
								    }else if("65".equalsIgnoreCase(devicecountrycode)) {
								    	   Bitmap bimg= null;
								           bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_SG_ENG.jpg");
								           img.setImageBitmap(bimg);
								    	
								    }else if("60".equalsIgnoreCase(devicecountrycode)) {
								    	   Bitmap bimg= null;
								           bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_MY_ENG.jpg");
								           img.setImageBitmap(bimg);
								    	
								    }else if("886".equalsIgnoreCase(devicecountrycode)) {
								    	   Bitmap bimg= null;
								           bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_TW_ENG.jpg");
								           img.setImageBitmap(bimg);
								    	
								    }else{
								    						    	
								    	 Bitmap bimg= null;
									     bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_HK_ENG.jpg");
									     img.setImageBitmap(bimg);
								    	
								    }
							   	   				    			 
						     }else if(system_use_lan.equalsIgnoreCase("MAN")) {
						    	 
						    			// MAN uses Traditional Chinese assets for 852 and 886 and
						    			// Simplified ones for 65 and 60. For example, language zh
						    			// with tag zh-Hans-SG and code 65 gives MAN and then
						    			// TelviliaPage_P2_SG_SC.jpg.
						    			ImageView img=null;
						    	
								    // The lookup goes through the activity, so img_id2 must
								    // already be in its view hierarchy; a null result makes
								    // setImageBitmap throw.
								    img=(ImageView)getActivity().findViewById(R.id.img_id2);
		
								if ("852".equalsIgnoreCase(devicecountrycode)) {
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_HK_TC.jpg");
								 	 img.setImageBitmap(bimg);
								}else if("65".equalsIgnoreCase(devicecountrycode)) {
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_SG_SC.jpg");
								 	 img.setImageBitmap(bimg);
								}else if("60".equalsIgnoreCase(devicecountrycode)) {
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_MY_SC.jpg");
								 	 img.setImageBitmap(bimg);
								}else if("886".equalsIgnoreCase(devicecountrycode)) {
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_TW_TC.jpg");
								 	 img.setImageBitmap(bimg);
								}else{
								    												    	
									 // Unlisted codes, including the "" default, show the HK
									 // Traditional Chinese asset.
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_HK_TC.jpg");
								 	 img.setImageBitmap(bimg);
									
								 	}
							    		
								    								    			 
							     }else if(system_use_lan.equalsIgnoreCase("CAN")) {		
								    	 
								    	 // CAN maps every code to exactly the same files as MAN,
								    	 // so switching between the two never changes the P2
								    	 // image.
								    	 ImageView img=null;
								    	
										 img=(ImageView)getActivity().findViewById(R.id.img_id2);
				
								    	 if ("852".equalsIgnoreCase(devicecountrycode)) {
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_HK_TC.jpg");
											 	 img.setImageBitmap(bimg);
											}else if("65".equalsIgnoreCase(devicecountrycode)) {
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_SG_SC.jpg");
											 	 img.setImageBitmap(bimg);
											}else if("60".equalsIgnoreCase(devicecountrycode)) {
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_MY_SC.jpg");
											 	 img.setImageBitmap(bimg);
											}else if("886".equalsIgnoreCase(devicecountrycode)) {
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_TW_TC.jpg");
											 	 img.setImageBitmap(bimg);
											}else{
											    												    	
												 // Same HK Traditional Chinese fallback as the MAN
												 // branch for any unlisted code.
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_HK_TC.jpg");
											 	 img.setImageBitmap(bimg);
												
											 	}
								    		    		
							     }else{
							    	 				    		 
							    	 	 // For a code other than ENG, MAN or CAN this shows the HK
							    	 	 // English asset; here the bitmap is decoded before the
							    	 	 // view is looked up.
							    	 	 Bitmap bimg= null;
							    	 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P2_HK_ENG.jpg");
									     ImageView img=null;
									    	
									     img=(ImageView)getActivity().findViewById(R.id.img_id2);
									     img.setImageBitmap(bimg);
									     
							    	 	
									}
				    
				    
	       
	    }
}
