/*
 * Shows the third page image, picking it from the default Locale's language and the stored
 * countrycode preference. onCreateView inflates fragment03, and onActivityCreated reduces the
 * locale to ENG, MAN or CAN through ordered checks in which later matches overwrite earlier ones.
 * It then selects a P3 asset by code and sets it on img_id3. Compared with the second page, fewer
 * codes have their own files here, so most codes land on the generic P3_ENG or P3_TC image.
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

public class Fragment03 extends Fragment {

	/**
	 * Tag for every Log.d call in this fragment.
	 */
	public static final String THIS_FILE = "Fragment03";	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	        // Inflated without a parent, so root layout_ attributes are not resolved against a
	        // container; the fragment manager attaches the view.
	        View view = inflater.inflate(R.layout.fragment03, null);
	        return view;
	    }
	 
	 /**
	  * All selection happens here, once the activity exists, because both the preferences wrapper
	  * and the ImageView lookup go through getActivity().
	  */
	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        // Required by androidx Fragment, which throws SuperNotCalledException if an override
	        // of this callback skips it.
	        super.onActivityCreated(savedInstanceState);
	       
	        
	        
	        PreferencesProviderWrapper Preferences = new PreferencesProviderWrapper(getActivity());		
			// A missing preference yields "", which every country chain below routes to its final
			// else.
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
	
									
			// Region and language subtags of the default locale; getLanguage returns a lowercase
			// code such as zh or en, getCountry an empty string when there is no region.
			country= Locale.getDefault().getCountry();
			language=Locale.getDefault().getLanguage(); //zh			
							
		
			
			// languageTag is filled only on API 21 and up; otherwise it stays "" and Chinese
			// locales fall through to the region checks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	
				languageTag=Locale.getDefault().toLanguageTag(); //zh-Hant-HK				
			}
		    
		  
			// These values only appear in the log lines.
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
			    
			    
			    	  // Starts from ENG for every language except the exact string zh-Hant; the
			    	  // result is one of ENG, MAN or CAN from here on.
			    	  if (language!=null&&language.equalsIgnoreCase("zh-Hant")) { 
			    		  system_use_lan="CAN";						    		 
				        }else{				    		 
				    		 system_use_lan="ENG";
				    		
				    		} 
				    	  if (language!=null&&language.equalsIgnoreCase("zh-Hans")) { 
				    		  system_use_lan="MAN";				    	  
				    	  }
				    
				    
				    
				    // Only zh enters the detailed checks; ja, fr or any other language keeps ENG.
				    if (language!=null&&language.equalsIgnoreCase("zh")) {
				    	 // Each matching test overwrites the previous result. For zh-Hant-HK the
				    	 // zh-Hant-HK test sets CAN and the zh-Hant substring test confirms CAN;
				    	 // for zh-CN only the zh-CN test fires, giving MAN; for zh-MY nothing
				    	 // fires and the result stays ENG.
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
				    				    				    		 
				    		 
				    		 // The substring tests run last, so any tag holding zh-Hans or zh-Hant
				    		 // gets its result from them regardless of the region part.
				    		 if (languageTag!=null&&languageTag.indexOf("zh-Hans")>=0) {
				    			 system_use_lan="MAN";	
				    		 }
				    		 
				    		 
				    		 if (languageTag!=null&&languageTag.indexOf("zh-Hant")>=0) {
				    			 system_use_lan="CAN";	
				    		 }

				    		    		
							 Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  toLanguageTag:"+languageTag+" system_use_lan:"+system_use_lan); 
				    		 	    					    		 
					    }else{					    
					    		 			    
					    	  // Chinese on API levels below 21: region MO, HK or TW gives CAN, CN
					    	  // gives MAN, and any other or empty region keeps ENG.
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
				    
				    // Logged ahead of the English override, so it reflects only the checks above.
				    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  system_use_lan:"+system_use_lan); 
				    
				    // An en locale always ends as ENG.
				    if (language!=null&&language.equalsIgnoreCase("en")) { 
			    		 system_use_lan="ENG";							    			 
				    }
				    
				    
				    // On this page only "852" and "65" have dedicated English assets. "60", "886",
				    // "" and any other code use TelviliaPage_P3_ENG.jpg.
				    if (system_use_lan.equalsIgnoreCase("ENG")) { 
				    	             
				    	            ImageView img=null;  				    	
								    // img_id3 is found through the activity, so the inflated
								    // layout must already be in the activity's hierarchy; a null
								    // view would make setImageBitmap throw.
								    img=(ImageView)getActivity().findViewById(R.id.img_id3);				
								
								    // For example, language en with code 65 gives ENG and loads
								    // TelviliaPage_P3_SG_ENG.jpg, while the same language with
								    // code 886 loads the generic English page.
								    if ("852".equalsIgnoreCase(devicecountrycode)) {
								    	   Bitmap bimg= null;
								           bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_HK_ENG.jpg");
								           img.setImageBitmap(bimg);
								    	
								    }else if("65".equalsIgnoreCase(devicecountrycode)) {
								    	   Bitmap bimg= null;
								           bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_SG_ENG.jpg");
								           img.setImageBitmap(bimg);
								    	
								    }else if("60".equalsIgnoreCase(devicecountrycode)) {
								    	   Bitmap bimg= null;
								           bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_ENG.jpg");
								           img.setImageBitmap(bimg);
								    	
								    }else if("886".equalsIgnoreCase(devicecountrycode)) {
								    	   Bitmap bimg= null;
								           bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_ENG.jpg");
								           img.setImageBitmap(bimg);
								    	
								    }else{
								    						    	
								    	 Bitmap bimg= null;
									     bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_ENG.jpg");
									     img.setImageBitmap(bimg);
								    	
								    }
							   	   				    			 
						     }else if(system_use_lan.equalsIgnoreCase("MAN")) {
						    	 
						    			// For MAN, "852" loads the HK TC image and "65" the SG SC
						    			// image. Every other code, including "", loads
						    			// TelviliaPage_P3_TC.jpg.
						    			ImageView img=null;
						    	
								    img=(ImageView)getActivity().findViewById(R.id.img_id3);
		
								// The literal is the receiver, so a null code compares false here
								// and takes the final else.
								if ("852".equalsIgnoreCase(devicecountrycode)) {
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_HK_TC.jpg");
								 	 img.setImageBitmap(bimg);
								}else if("65".equalsIgnoreCase(devicecountrycode)) {
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_SG_SC.jpg");
								 	 img.setImageBitmap(bimg);
								}else if("60".equalsIgnoreCase(devicecountrycode)) {
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_TC.jpg");
								 	 img.setImageBitmap(bimg);
								}else if("886".equalsIgnoreCase(devicecountrycode)) {
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_TC.jpg");
								 	 img.setImageBitmap(bimg);
								}else{
								    												    	
									 Bitmap bimg= null;
								 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_TC.jpg");
								 	 img.setImageBitmap(bimg);
									
								 	}
							    		
								    								    			 
							     }else if(system_use_lan.equalsIgnoreCase("CAN")) {		
								    	 
								    	 // CAN uses exactly the MAN mapping, so on this page the
								    	 // Simplified and Traditional choices show the same image
								    	 // for every code; a CAN user with code 65 still gets the
								    	 // SG SC file.
								    	 ImageView img=null;
								    	
										 img=(ImageView)getActivity().findViewById(R.id.img_id3);
				
								    	 if ("852".equalsIgnoreCase(devicecountrycode)) {
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_HK_TC.jpg");
											 	 img.setImageBitmap(bimg);
											}else if("65".equalsIgnoreCase(devicecountrycode)) {
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_SG_SC.jpg");
											 	 img.setImageBitmap(bimg);
											}else if("60".equalsIgnoreCase(devicecountrycode)) {
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_TC.jpg");
											 	 img.setImageBitmap(bimg);
											}else if("886".equalsIgnoreCase(devicecountrycode)) {
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_TC.jpg");
											 	 img.setImageBitmap(bimg);
											}else{
											    												    	
												 Bitmap bimg= null;
											 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_TC.jpg");
											 	 img.setImageBitmap(bimg);
												
											 	}
								    		    		
							     }else{
							    	 				    		 
							    	 	 // Any code outside ENG, MAN and CAN uses the generic
							    	 	 // English asset; this branch decodes the bitmap before
							    	 	 // looking up the view, unlike the others.
							    	 	 Bitmap bimg= null;
							    	 	 bimg=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P3_ENG.jpg");
									     ImageView img=null;
									    	
									     img=(ImageView)getActivity().findViewById(R.id.img_id3);
									     img.setImageBitmap(bimg);
									     
							    	 	
									}
				    
	       
	    }
}
