/*
 * Shows the first page image in the language of the device's default locale. onCreateView inflates
 * fragment01, then onActivityCreated reads the default Locale and reduces it to one of three
 * codes, ENG, MAN or CAN. It does this through an ordered chain of checks in which a later match
 * overwrites an earlier one, then loads the matching P1 asset into img_id1. The ImageView is
 * looked up through the host activity, so the image is only set once the inflated layout sits in
 * the activity's view hierarchy.
 */
package com.TelviLia.ui;

import android.app.Activity;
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

public class Fragment01 extends Fragment {

	/**
	 * Tag given to every Log.d call in this fragment.
	 */
	public static final String THIS_FILE = "Fragment01";

	
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  
		  // attachToRoot is false because the fragment manager adds the returned view to the
		  // container itself; the container is still used to build the root's layout parameters.
		  return inflater.inflate(R.layout.fragment01, container, false);
	   
	  }
	 
	  @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        // The super call is required: androidx Fragment throws SuperNotCalledException when an
	        // override of this callback omits it.
	        super.onActivityCreated(savedInstanceState);
	   
	        
	        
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
	
									
			// getCountry gives the region subtag such as HK, or an empty string when the default
			// locale has none; getLanguage gives the lowercase language subtag such as zh or en.
			country= Locale.getDefault().getCountry();
			language=Locale.getDefault().getLanguage(); //zh			
							
		
			
			// toLanguageTag exists from API 21; below that languageTag stays empty and the zh
			// branch further down takes its country-based path instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	
				languageTag=Locale.getDefault().toLanguageTag(); //zh-Hant-HK				
			}
		    
		  
			// These three values feed only the log lines below; the chosen image depends on
			// language, country and languageTag alone.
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
				    
				    
				    	  // Seeds the choice: any language other than the exact string zh-Hant
				    	  // yields ENG here, so ENG is the default that later checks may
				    	  // overwrite, and system_use_lan is never empty after this step.
				    	  if (language!=null&&language.equalsIgnoreCase("zh-Hant")) { 
				    		  system_use_lan="CAN";						    		 
					        }else{				    		 
				    		 system_use_lan="ENG";
				    		
				    		} 
				    	  if (language!=null&&language.equalsIgnoreCase("zh-Hans")) { 
				    		  system_use_lan="MAN";				    	  
				    	  }
				    
				    
				    
				    // Only Chinese reaches the finer checks, so any other language, such as fr or
				    // ja, keeps ENG.
				    if (language!=null&&language.equalsIgnoreCase("zh")) {
				    	 // Checks run top to bottom and each match overwrites the last, so their
				    	 // order matters. zh-CN matches only the zh-CN test and gives MAN;
				    	 // zh-Hant-CN hits the zh-Hant-CN test and then the zh-Hant substring
				    	 // test, both CAN; zh-SG matches nothing and stays ENG.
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
				    				    				    		 
				    		 
				    		 // Substring tests catch any tag carrying a script, such as
				    		 // zh-Hans-SG, and because they run after the exact matches they
				    		 // decide the result for every tag containing Hans or Hant.
				    		 if (languageTag!=null&&languageTag.indexOf("zh-Hans")>=0) {
				    			 system_use_lan="MAN";	
				    		 }
				    		 
				    		 
				    		 // Being last in the chain, this test has the final word for every tag
				    		 // containing zh-Hant.
				    		 if (languageTag!=null&&languageTag.indexOf("zh-Hant")>=0) {
				    			 system_use_lan="CAN";	
				    		 }

				    		    		
							 Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  toLanguageTag:"+languageTag+" system_use_lan:"+system_use_lan); 
				    		 	    					    		 
					    }else{					    
					    		 			    
					    	  // Reached only for zh on API levels below 21, where no tag exists:
					    	  // region MO, HK or TW gives CAN, CN gives MAN, and any other region,
					    	  // including an empty one, keeps ENG.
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
				    
				    // Records the result of the language and region checks, before the English
				    // override below.
				    Log.d(THIS_FILE, "get_vsc_phone_book_for_chat  system_use_lan:"+system_use_lan); 
				    
				    // English always ends as ENG, whatever the checks above produced.
				    if (language!=null&&language.equalsIgnoreCase("en")) { 
			    		 system_use_lan="ENG";							    			 
				    }
				    
				    
				    // Maps the code to an asset: ENG to P1_ENG, MAN to the P1_SC file and CAN to
				    // the P1_TC file; each branch decodes the asset through openfilelist and shows
				    // it in img_id1.
				    if (system_use_lan.equalsIgnoreCase("ENG")) { 						        
								          Bitmap bimg_eng= null;
								          bimg_eng=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P1_ENG.jpg");
								          // Requires img_id1 to be present in the activity's view
								          // hierarchy; a null lookup makes the following
								          // setImageBitmap call throw.
								          ImageView imageview1=(ImageView)getActivity().findViewById(R.id.img_id1);
	                                      imageview1.setImageBitmap(bimg_eng);
	                                      
								          
							           	   				    			 
						     }else if(system_use_lan.equalsIgnoreCase("MAN")) {
						    	 						    	 
						    		 Bitmap bimg_can= null;
						 	         bimg_can=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P1_SC.jpg");
						 	        ImageView imageview1=(ImageView)getActivity().findViewById(R.id.img_id1);
                                    imageview1.setImageBitmap(bimg_can);
								    								    			 
							     }else if(system_use_lan.equalsIgnoreCase("CAN")) {					    	 
						    		    Bitmap bimg_man= null;
										bimg_man=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P1_TC.jpg");
										 ImageView imageview1=(ImageView)getActivity().findViewById(R.id.img_id1);
										 imageview1.setImageBitmap(bimg_man);
								    								    			 
							     }else{
							    		
							    	 // Any other code value also shows the English page.
							    	 Bitmap bimg_eng= null;
								     bimg_eng=openfilelist.getImageFromAssetsFile(getActivity(),"TelviliaPage_P1_ENG.jpg");
								     ImageView imageview1=(ImageView)getActivity().findViewById(R.id.img_id1);
                                     imageview1.setImageBitmap(bimg_eng);
							    	  			    							    		 
									}
				    
	   
	    }

	 
	  
	  /**
	   * The lifecycle overrides from here down only delegate to Fragment and add no behavior.
	   */
	  @Override
	    public void onPause() {
	        super.onPause();
	    }
	 
	    @Override
	    public void onResume() {
	        super.onResume();
	    }

	  
	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	    }
	 
	    @Override
	    public void onDetach() {
	        super.onDetach();
	    }
	 
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	 
	    @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	    }
	 
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }
	 
	    @Override
	    public void onLowMemory() {
	        super.onLowMemory();
	    }
	 
	    @Override
	    public void onStart() {
	        super.onStart();
	    }
	 
	    @Override
	    public void onStop() {
	        super.onStop();
	    }

	
}
