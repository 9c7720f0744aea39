/*
 * Opens an image passed in through intent extras so the user can draw over it, then saves the
 * result and announces it. onCreate reads a directory (fileaddr), an image name, a thumbnail name
 * and a sender number, and loads the joined path into the HandWrite view, sized to the display. If
 * the load fails, ErrorshowDialog is shown instead and no other listeners are wired. The seek bar
 * sets the stroke width and the colour buttons set the pen colour. On send, the drawn bitmap is
 * written as a JPEG over the original file and a 65x80 thumbnail is written beside it. A broadcast
 * then carries both names and the activity finishes.
 */
package com.TelviLia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class edit_send_image extends Activity  implements View.OnClickListener{
    public static final String THIS_FILE = "edit_send_image";
    public HandWrite cust_image_pic;
    /**
     * Directory taken from the fileaddr extra. It is joined to file names by plain concatenation,
     * so it must already end with a path separator for the files to land inside it.
     */
    public String xmpp_chat_filepath="";
    public String PhtofileName="";
    public String PhtoThnumbname="";
    /**
     * Time in milliseconds of the last image tap or accepted send. Both onClick cases read and
     * write it, so a send pressed within 800 ms of an image tap is ignored.
     */
    public long click_time;
    public SeekBar edit_image_seek;
    public boolean retsetimage;
    public String sendNumber = "";
    public LinearLayout LinerLayout_showdailpad;
    /**
     * Tracks whether LinerLayout_showdailpad is visible. It is set true after a successful load
     * and flipped by the option button.
     */
    public boolean openoptions =  false;
    @Override
	public void onResume() {
    	
		super.onResume();
		return;
	}
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
	        setContentView(R.layout.edit_send_image);    
	        Intent intent = getIntent();
	        String filepath=  intent.getStringExtra("fileaddr");
	        sendNumber = intent.getStringExtra("Sendernumber");
	        xmpp_chat_filepath =  intent.getStringExtra("fileaddr");
	        PhtofileName = intent.getStringExtra("Filename");
	        PhtoThnumbname = intent.getStringExtra("Thnumbname");
	        Log.d(THIS_FILE," filepath:"+filepath +PhtofileName+"  Sendernumber:"+sendNumber);
	      
	        cust_image_pic = (HandWrite) findViewById(R.id.cust_image_pic );
	        
	        Rect outRect = new Rect();  
	        this. getWindowManager().getDefaultDisplay().getRectSize(outRect);
	        // The image path is the directory joined to the file name, and the display's width and
	        // height are passed as the space to fit into. A false result means the image was not
	        // loaded.
	        retsetimage = cust_image_pic.SetImage_src(filepath+PhtofileName, outRect.width(), outRect.height());
	        if(retsetimage == false) {
	        	String errmsg =getResources().getString(R.string.imagemoressize);	
	    	    Dialog builder = new ErrorshowDialog(this,errmsg,22);
	    	    Window window = builder.getWindow();			
	            window.setWindowAnimations(R.style.updowntylelogin);
	            builder.show();
	            // Returning here leaves every button, the seek bar and the image without
	            // listeners, so only the dialog can be used. Its OK button finishes this activity.
	            return;
	        }
	        else {
	        	LinerLayout_showdailpad=(LinearLayout)findViewById(R.id.LinerLayout_showdailpad);
		    	// Drawable alpha runs from 0 to 255, so 130 makes the panel background about half
		    	// transparent.
		    	LinerLayout_showdailpad.getBackground().setAlpha(130);  
		    	openoptions =  true;		    
	        }
	        cust_image_pic.setOnClickListener(this);
	        // Returning false leaves the touch unconsumed, so the view still handles it and the
	        // click listener set above still fires.
	        cust_image_pic.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	return false;
            	}
            });
                
	        
	        Button btn = (Button) findViewById(R.id.send_cust_pic_send);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.send_cust_pic_option);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.edit_image_clear);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.color_btn1);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.color_btn2);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.color_btn3);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.color_btn4);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.color_btn5);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.color_btn6);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.color_btn7);
	        btn.setOnClickListener(this);
	        
	        btn = (Button) findViewById(R.id.color_btn8);
	        btn.setOnClickListener(this);
	        
	        edit_image_seek = (SeekBar) findViewById(R.id.edit_image_seek);
	        // This listener runs before the SeekBar handles the event, and it returns false so the
	        // bar still moves. The width is therefore taken from the progress as it stood before
	        // this event is applied.
	        edit_image_seek.setOnTouchListener(new View.OnTouchListener() {
		        @SuppressLint("NewApi")
				@Override
		        public boolean onTouch(View view, MotionEvent event) {
		        	
		        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        		// Progress bands map to widths: under 5 gives 0, 5 to 19 gives 1, the 20s
		        		// give 4, the 30s 6, the 40s 8, the 50s 10 and the 60s 11. 70 to 89 gives
		        		// 12 and 90 or more gives 14. For example, progress 45 sets width 8.
		        		if(edit_image_seek.getProgress() < 5)
		 		        	cust_image_pic.strokeWidth(0);
		 		        else if(edit_image_seek.getProgress() >= 5 && edit_image_seek.getProgress() < 20)
		 		        	cust_image_pic.strokeWidth(1);
		 		        else if(edit_image_seek.getProgress() >= 20 && edit_image_seek.getProgress() < 30)
		 		        	cust_image_pic.strokeWidth(4);
		 		        else if(edit_image_seek.getProgress() >= 30 && edit_image_seek.getProgress() < 40)
		 		        	cust_image_pic.strokeWidth(6);
		 		        else if(edit_image_seek.getProgress() >= 40 && edit_image_seek.getProgress() < 50)
		 		        	cust_image_pic.strokeWidth(8);
		 		        else if(edit_image_seek.getProgress() >= 50 && edit_image_seek.getProgress() < 60)
		 		        	cust_image_pic.strokeWidth(10);
		 		        else if(edit_image_seek.getProgress() >= 60 && edit_image_seek.getProgress() < 70)
		 		        	cust_image_pic.strokeWidth(11);
		 		        else if(edit_image_seek.getProgress() >= 70 && edit_image_seek.getProgress() < 90)
		 		        	cust_image_pic.strokeWidth(12);
		 		        else
		 		        	cust_image_pic.strokeWidth(14);
		        	}else if (event.getAction() == MotionEvent.ACTION_MOVE){
                			Log.d(THIS_FILE," getWidth:"+ view.getWidth()+"  x:"+ edit_image_seek.getX()+ "  getProgress:"+ edit_image_seek.getProgress()+" event.getX():"+event.getX());

                		// This is the same mapping as on ACTION_DOWN, repeated so the width
                		// follows the bar while it is dragged.
                		if(edit_image_seek.getProgress() < 5)
		 		        	cust_image_pic.strokeWidth(0);
		 		        else if(edit_image_seek.getProgress() >= 5 && edit_image_seek.getProgress() < 20)
		 		        	cust_image_pic.strokeWidth(1);
		 		        else if(edit_image_seek.getProgress() >= 20 && edit_image_seek.getProgress() < 30)
		 		        	cust_image_pic.strokeWidth(4);
		 		        else if(edit_image_seek.getProgress() >= 30 && edit_image_seek.getProgress() < 40)
		 		        	cust_image_pic.strokeWidth(6);
		 		        else if(edit_image_seek.getProgress() >= 40 && edit_image_seek.getProgress() < 50)
		 		        	cust_image_pic.strokeWidth(8);
		 		        else if(edit_image_seek.getProgress() >= 50 && edit_image_seek.getProgress() < 60)
		 		        	cust_image_pic.strokeWidth(10);
		 		        else if(edit_image_seek.getProgress() >= 60 && edit_image_seek.getProgress() < 70)
		 		        	cust_image_pic.strokeWidth(11);
		 		        else if(edit_image_seek.getProgress() >= 70 && edit_image_seek.getProgress() < 90)
		 		        	cust_image_pic.strokeWidth(12);
		 		        else
		 		        	cust_image_pic.strokeWidth(14);
                        }
	
		            return false;
		        }
		    });
	    
	}

	/**
	 * Writes btmap as a JPEG at filepath+filename, replacing any existing file, and returns
	 * whether compression succeeded. Any null argument returns false before the disk is touched.
	 * mkdir creates only the last directory level, so the parent of filepath must already exist.
	 * Used for the edited full-size image.
	 */
	public final boolean SaveFile1(Bitmap btmap,String filepath,String filename) throws IOException 
	{
		if(filepath == null || filename == null || btmap == null) return false;

		File destDir = new File(filepath);
    	if (!destDir.exists()) {
    		destDir.mkdir();
    	}
    	File file_file=new File(filepath+filename);
    	
    	if(destDir.exists()) {
    		file_file.delete();    		
    	}
    	
    	file_file = new File(filepath+filename);
    	
    	BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file_file));  
    	
    	// Uncompressed size in bytes, used only to pick the quality. A 1000x800 bitmap with
    	// 4000-byte rows gives 3,200,000.
    	long filesize = btmap.getRowBytes()*btmap.getHeight();
    	
    	Log.d(THIS_FILE,"SaveFile1 file size:"+filesize);    	
    	
    	// larger bitmaps get a lower JPEG quality
    	boolean isSuc = false;
    	// The thresholds are 2 MiB, 1 MiB and 200 KiB, giving quality 75, 85 and 90 above them and
    	// 100 otherwise. The 3,200,000-byte example is therefore written at 75.
    	if(filesize > 2097152 )
    		isSuc  =  btmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
    	else if(filesize > 1048576 )
    		isSuc  =  btmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
    	else if(filesize > 204800 )
    		isSuc  =  btmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
    	else
    		isSuc = btmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    	
		// The stream is flushed and closed on success and closed on failure too, so the file
		// handle is released either way.
		if(isSuc) {
    		bos.flush();
    		bos.close();
    		return true;
    	}
    	bos.close();
    	return false;		
	}
	
	/**
	 * Same steps as SaveFile1, but always at quality 100. Used for the 65x80 thumbnail.
	 */
	public final boolean SaveFile(Bitmap btmap,String filepath,String filename) throws IOException 
	{
		if(filepath == null || filename == null || btmap == null) return false;

		File destDir = new File(filepath);
    	if (!destDir.exists()) {
    		destDir.mkdir();
    	}
    	File file_file=new File(filepath+filename);
    	
    	if(destDir.exists()) {
    		file_file.delete();    		
    	}
    	
    	file_file = new File(filepath+filename);
    	
    	BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file_file));  
    	if(btmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
    		bos.flush();
    		bos.close();
    		return true;
    	}
    	bos.close();
    	return false;		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cust_image_pic:{
				// a second tap within 800 ms enlarges the image view
				if (System.currentTimeMillis() - click_time < 800 ) {					
					// Grows both sides by a third, using integer division: 600x900 becomes
					// 800x1200. Three quick taps grow it twice in a row.
					int wid = 4*cust_image_pic.getWidth()/3;
					int heigth  = 4*cust_image_pic.getHeight()/3; 
					// Replaces the view's layout params with fresh LinearLayout params that carry
					// only the new size.
					cust_image_pic.setLayoutParams(new android.widget.LinearLayout.LayoutParams(wid,heigth));	
				}
				click_time = System.currentTimeMillis();
				break;
			}
			case R.id.send_cust_pic_option:{
				// Toggles the panel between VISIBLE and GONE. GONE also gives up its layout space.
				if(!openoptions) {
					openoptions = true;
				 	LinerLayout_showdailpad.setVisibility(View.VISIBLE);
				}else {
					openoptions = false;
				 	LinerLayout_showdailpad.setVisibility(View.GONE);
				}
				break;
			}
			case R.id.send_cust_pic_send:{
				// Ignores the press if fewer than 800 ms have passed since the last image tap or
				// accepted send.
				if(System.currentTimeMillis()-click_time< 800 )
					break;
					// Reached only when the press is accepted. Stamping the time here makes a
					// repeat press within 800 ms do nothing.
					click_time = System.currentTimeMillis();
				
				Log.d(THIS_FILE," 1 xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName);
				Bitmap btmap = null;
			
				// Asks the HandWrite view for the bitmap to save. A null result finishes without
				// writing any file or broadcasting.
				btmap  = cust_image_pic.HandWriting(cust_image_pic.new1Bitmap);
				if(btmap == null) {
					Log.d(THIS_FILE,"bitmap is null  xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName);
					finish();
					return;
				}
								
				// Extracting at the bitmap's own size keeps its dimensions. OPTIONS_RECYCLE_INPUT
				// lets the call recycle btmap, so btmap must not be used after this line.
				Bitmap bitmap_orig = ThumbnailUtils.extractThumbnail(btmap, btmap.getWidth(), btmap.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// The dimensions are read now because bitmap_orig can be recycled when the
				// thumbnail is made.
				int hight=bitmap_orig.getHeight();  
			    int width=bitmap_orig.getWidth();  
			    Log.d(THIS_FILE," 2 xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName);
			    try {
			    	// Overwrites the original image file with the edited one. finish() does not
			    	// stop this method, so each failure path also breaks out, skipping the
			    	// thumbnail and the broadcast.
			    	if(!SaveFile1(bitmap_orig,xmpp_chat_filepath,PhtofileName)) {
			    		finish();
			    		break;
			    	}
			    	Log.d(THIS_FILE," xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName);		    	
				} catch (IOException e) {
					finish();
					Log.d(THIS_FILE,"fail xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtofileName:"+PhtofileName+" error:"+e.getMessage());
					e.printStackTrace();
					break;
				}
				
				// The thumbnail is cropped and scaled to 65 wide by 80 high, and bitmap_orig may
				// be recycled in the process.
				Bitmap bitmap = null;
				if(hight > 20 && width > 24)
					bitmap = ThumbnailUtils.extractThumbnail(bitmap_orig, 65,80,  ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				else {
					bitmap = ThumbnailUtils.extractThumbnail(bitmap_orig, 65,80,   ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}
				try {		
					// The thumbnail goes into the same directory under PhtoThnumbname at quality
					// 100. A failure here again finishes without a broadcast.
					if(!SaveFile(bitmap,xmpp_chat_filepath,PhtoThnumbname)) {
						finish();
						break;
					}
					Log.d(THIS_FILE," xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtoThnumbname:"+PhtoThnumbname);	
				}catch (IOException e) {
					finish();
					Log.d(THIS_FILE,"fail xmpp_chat_filepath:"+xmpp_chat_filepath+"  PhtoThnumbname:"+PhtoThnumbname+" error:"+e.getMessage());
					e.printStackTrace();
					break;
				}
				
				// Sent only after both files are written, so a receiver can read them. The extras
				// pass back the directory, both names and the sender number, along with fixed cmd,
				// subject and filetype values.
				final Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
			    int cmd =11;
			    intent.putExtra("cmd", cmd);
				intent.putExtra("fileaddr", xmpp_chat_filepath);
				intent.putExtra("Filename", PhtofileName);
				intent.putExtra("Thnumbname", PhtoThnumbname);
				intent.putExtra("SendMsg", "ImageorVideo");
				intent.putExtra("subject","6");
				intent.putExtra("filetype","jpg");
				intent.putExtra("Sendernumber", sendNumber);
				this.sendBroadcast(intent);
				
				edit_send_image.this.finish();
				break;
			}
			case R.id.edit_image_clear:{
				cust_image_pic.clear();
				break;
			}
			
			// Each colour button sets the pen's red, green and blue components, each in the range
			// 0 to 255.
			case R.id.color_btn1:{
				cust_image_pic.SetRGB(255, 245, 238);
				break;
			}
			
			case R.id.color_btn2:{
				cust_image_pic.SetRGB(255, 0, 0);
				break;
			}
			
			case R.id.color_btn3:{
				cust_image_pic.SetRGB(255, 140, 0);
				break;
			}
			
			case R.id.color_btn4:{
				cust_image_pic.SetRGB(255, 215, 0);
				break;
			}
			
			case R.id.color_btn5:{
				cust_image_pic.SetRGB(127, 255, 0);
				break;
			}
			
			case R.id.color_btn6:{
				cust_image_pic.SetRGB(0, 0, 205);
				break;
			}
			
			case R.id.color_btn7:{
				cust_image_pic.SetRGB(128, 0, 128);
				break;
			}
			
			case R.id.color_btn8:{
				cust_image_pic.SetRGB(0, 0, 0);			
				break;
			}
		}
	}
	
	/**
	 * A non-static inner class, so its OK button can finish the enclosing activity. The context
	 * passed in must be an Activity, because onCreate casts it to read the display size. The type
	 * argument is only stored.
	 */
	public class ErrorshowDialog extends Dialog implements  android.view.View.OnClickListener {
        public Context context = null;
        public String errMsg="";
        public String errcode="";
        public int type ;
        
        public ErrorshowDialog(Context context,String err,int type) {
                super(context);
                this.context = context;
                this.errcode = err;
                this.type = type;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // This call must come before setContentView, since window features cannot be
                // requested once content is set.
                requestWindowFeature(Window.FEATURE_NO_TITLE); 
                setContentView(R.layout.msgerrshow);    
                WindowManager.LayoutParams params = getWindow().getAttributes();
                Button button;
                button = (Button) findViewById(R.id.login_hihi_ok);
                button.setOnClickListener(this);
                TextView textv =(TextView) findViewById(R.id.error_msg_show);
                			
				// A null message leaves errMsg at its initial value.
				if(errcode != null) 
					errMsg = errcode;
				
				textv.setText(errMsg);
				
				Log.d(THIS_FILE," getHeight:--" +((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
				Log.d(THIS_FILE," getWidth:--" + ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
				
				// The dialog width is 95% of the display width, truncated, so a 1080-pixel display
				// gives 1026. The height wraps the content.
				params.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth()*0.95);
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				Log.d(THIS_FILE," height:--" + params.height + " width:" + params.width);
				getWindow().setAttributes(params);
        }

		
		@Override
		public void onClick(View v) {
			// The OK button dismisses the dialog and also finishes the activity. Any other clicked
			// id only dismisses it.
			switch (v.getId()) {
			case R.id.login_hihi_ok: {
			
				dismiss();
				edit_send_image.this.finish();
			}
			break;
			default: {
				dismiss();
			}
			break;
		}
		}
	}

}
