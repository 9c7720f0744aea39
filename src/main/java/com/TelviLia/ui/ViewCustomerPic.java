/*
 * Shows the image file named by the "fileaddr" extra in an ImageView when it decodes. A quick
 * double tap hands the file to an outside viewer through a FileProvider content URI, and the Done
 * button closes the screen.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.TelviLia.R;
import com.TelviLia.utils.Log;

import java.io.File;

public class ViewCustomerPic extends Activity {
    public static final String THIS_FILE = "ViewCustomerPic";
    public String filepath="";
    /**
     * Wraps the file in a content URI under the authority package name plus ".logemailui", which
     * must match a declared FileProvider. It grants read access to the receiver and returns a
     * chooser titled with xmpp_viewimage. The zoom extras take effect only in viewers that read
     * them.
     */
    public Intent getImageFileIntent(File file)
    {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("zoom", true);
        intent.putExtra("zoomin", true);
        intent.putExtra("zoomout", true);
        intent.putExtra("pinch-zoom", true);
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".logemailui", file), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, getString(R.string.xmpp_viewimage));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewcustpic);

        Intent intent01=getIntent();

        filepath=intent01.getStringExtra("fileaddr");
        String msgsendernumber=intent01.getStringExtra("Sendernumber");

        // decodeFile returns null for a missing or undecodable file. The view then stays empty,
        // but the activity remains open.
        Bitmap bMap = BitmapFactory.decodeFile(filepath);
        cust_image_pic=(ImageView)findViewById(R.id.cust_image_pic);
        if (bMap!=null)
            cust_image_pic.setImageBitmap(bMap);
        Log.d(THIS_FILE, " filepath:" + filepath+"  Sendernumber:"+msgsendernumber);

        // A second tap within 800 ms opens the image in an external viewer
        cust_image_pic
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        long currenttime=System.currentTimeMillis();
                        // click_time starts at 0, so the first tap never opens the viewer. It is
                        // reset after each tap, so three taps 500 ms apart open the viewer on both
                        // the second and the third tap.
                        if (currenttime-click_time<800) {
                            int width = cust_image_pic.getWidth()
                                    * 4 / 3;
                            int height = cust_image_pic.getHeight()
                                    * 4 / 3;
                            final File file = new File(filepath);
                            if (!file.exists()) {
                                // Returning here skips the click_time update below.
                                return;
                            }
                            Intent intent = getImageFileIntent(file);
                            startActivity(intent);
                        }
                        click_time=System.currentTimeMillis();
                    }
                });
        cust_image_pic
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                          // Returns false so the touch is not consumed and the click listener
                          // still fires.
                          return false;
                    }

                });
        Button view_cust_pic_done = (Button) findViewById(R.id.view_cust_pic_done);

        view_cust_pic_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewCustomerPic.this.finish();
            }
        });

    }
    public long click_time=0;
    public ImageView cust_image_pic;

}
