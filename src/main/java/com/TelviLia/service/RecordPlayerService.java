/*
 * Runs audio recording, audio playback and HTTP file transfers for chat on behalf of other
 * components, which drive it with broadcasts carrying an int "cmd" extra. CommandReceiver turns
 * each command into a RecorderPlayerVoice_Service (record or play) or into a Runnable that is
 * started on its own thread (upload or download). Every outcome goes back to the UI as a broadcast
 * on the ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS action, with the command code as a String extra.
 * Only one recorder/player is held at a time in recorderplayer_file; it is released before a new
 * one is made. The remote upload URLs are built from file_proxyaddress, loaded in onStartCommand,
 * and date_str, fixed in onCreate.
 */
package com.TelviLia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.TelviLia.R;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.HttpDownLoad;
import com.TelviLia.utils.Http_upload;
import com.TelviLia.utils.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Hex;

/**
 * A started, unbound Service: onBind returns null, so callers reach it only through the registered
 * broadcast receiver.
 */
public class RecordPlayerService extends Service {
    public final static String THIS_FILE = "RecordPlayerService";
    /**
     * The CMD_ values are read from the incoming "cmd" int extra and sent back as Strings in
     * status broadcasts; a code without its own case in onReceive, such as CMD_PAUSE, falls to the
     * default branch and does nothing.
     */
    public static final int CMD_PLAY = 0;
    public static final int CMD_PAUSE = 1;
    public static final int CMD_STOP = 2;
    public static final int CMD_RECORD_START = 3;
    public static final int CMD_RECORD_STOP = 4;
    public static final int CMD_HTTP_UPLOAD_START = 5;
    public static final int CMD_HTTP_UPLOAD_FINISH = 6;
    public static final int CMD_HTTP_DOWNLOAD_START = 7;
    public static final int CMD_HTTP_DOWNLOAD_FINISH = 8;
    public static final int CMD_PLAYER_PROGRESS = 9;
    public static final int CMD_GET_RECORD_SIZE = 10;
    public static final int CMD_HTTP_UPLOAD_PHOTO_START = 11;
    public static final int CMD_HTTP_UPLOADPHOTO_FINISH = 12;
    public static final int CMD_HTTP_UPLOAD_LOCATION_START = 13;
    public static final int CMD_HTTP_UPLOAD_LOCATION_FINISH = 14;
    public static final int CMD_HTTP_UPLOAD_HEART = 15;
    public static final int HTTP_RELOAD_STRICKER_ANIMATION = 16;
    /**
     * Month folder in the form "/yyyy/MM/", set once in onCreate; it lies between
     * file_proxyaddress and the file name in every "fileurl" and "thumbnailurl" built here, so a
     * service left running into a new month keeps the old folder.
     */
    public String date_str = null;
    /**
     * Both folder paths are set again in onCreate; HTTP_RELOAD_STRICKER_ANIMATION deletes them
     * recursively.
     */
    public String sticker_filepath =  Environment.getExternalStorageDirectory().toString()+"/TelviLia/.stricker/";
    public String animation_filepath =  Environment.getExternalStorageDirectory().toString()+"/TelviLia/.animation/";
    /**
     * Shared by the download thread and by recorder constructors for timestamp file names;
     * SimpleDateFormat is not thread-safe, so every use is wrapped in synchronized (formatter).
     */
    public DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    public CommandReceiver doCommand = null;
    /**
     * Installed on each MediaPlayer after prepare(), so it is the listener that runs when playback
     * ends.
     */
    public MediaPlayer.OnCompletionListener completed = null;
    /**
     * Empty until the first broadcast arrives; onReceive sets it to the external-storage TelviLia
     * folder, which downloads and new recordings use as their directory.
     */
    public String xmpp_chat_filepath = "";
    public DateFormat formatdate = new SimpleDateFormat("/yyyy/MM/");
    /**
     * Stays empty until onStartCommand reads it from resources, so uploads built before a
     * startService call get URLs that begin with date_str.
     */
    public String file_proxyaddress = "";
    /**
     * Set to 1 by the first broadcast received and back to 0 in onDestroy.
     */
    public int haveloadlib = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The single active recorder or player; CMD_PLAY and CMD_RECORD_START release it before
     * replacing it, and CMD_RECORD_STOP reads its path and name after stopping.
     */
    public RecorderPlayerVoice_Service recorderplayer_file = null;
    @Override
    public void onCreate() {
        super.onCreate();
        doCommand = new CommandReceiver();
        long tt = System.currentTimeMillis();
        Date date = new Date(tt);
        date_str = formatdate.format(date);
        // The service listens only for this action; senders put the command in the "cmd" int
        // extra.
        IntentFilter xmpp_chat = new IntentFilter();
        xmpp_chat.addAction("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
        sticker_filepath =  Environment.getExternalStorageDirectory().toString()+"/TelviLia/.stricker/";
        animation_filepath =  Environment.getExternalStorageDirectory().toString()+"/TelviLia/.animation/";

        // Android 13+ requires an explicit export flag
        final int apiVersion = Build.VERSION.SDK_INT;
        // From API 33 the three-argument registerReceiver is used with a flags value; below that,
        // the four-argument form is used with a broadcast permission, so only senders holding
        // Concast.RECEIVER_PERMISSION are delivered, and the null scheduler means onReceive runs
        // on the main thread.
        if (apiVersion >= 33) {
            this.registerReceiver(doCommand,xmpp_chat,4);
        }else
            this.registerReceiver(doCommand,xmpp_chat, Concast.RECEIVER_PERMISSION, null);

        // On end of playback this sets Playend to 1 and sends one last progress broadcast carrying
        // it, before stopPlaying resets Playend to 0, sends CMD_STOP and releases the player.
        completed = new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer arg0) {
                    if(recorderplayer_file != null ){
                        recorderplayer_file.Playend = 1;
                        recorderplayer_file.updateUi(); // trasmit play status to activity
                        recorderplayer_file.stopPlaying();
                    }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The proxy address is loaded on every start command, so it is available only once the
        // service has been started rather than just created.
        if(getResources() != null)
             file_proxyaddress = getResources().getString(R.string.file_proxyaddress);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        haveloadlib = 0;
        // Unregistering first means no command can arrive and create a new recorder while the
        // current one is being released.
        unregisterReceiver(doCommand);
        releaseRecorderPlayer();
    }

    /** Stops any playback and recording, and drops the player. */
    private void releaseRecorderPlayer() {
        if(recorderplayer_file != null){
            recorderplayer_file.stopPlaying();
            try {
                recorderplayer_file.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorderplayer_file = null;
        }
    }

    /**
     * Deletes depth first so each directory is empty before its own delete; listFiles returns null
     * for a plain file, which is then deleted directly, and failed deletes are ignored.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursive(child);
        }
        file.delete();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);

    }

    /**
     * Dispatches each command broadcast; work that could block on the network goes to new threads,
     * while recording and playback start directly in this call.
     */
    public class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (haveloadlib == 0){
                haveloadlib = 1;
            }
            // Refreshed on every broadcast, so the download and recorder code always sees the
            // current external-storage root.
            xmpp_chat_filepath = Environment.getExternalStorageDirectory().toString() + "/TelviLia/";
            String Sendernumber = intent.getStringExtra("Sendernumber"); // send file and msg
            // Commands without a "Sendernumber" extra are handled as if the sender were "android".
            if(Sendernumber == null )
                Sendernumber = "android";
            Log.d(THIS_FILE, "CommandReceiver Sendernumber:"+Sendernumber);
            // A missing "cmd" extra gives -1, which matches no case and is ignored.
            int cmd = intent.getIntExtra("cmd", -1);
            switch (cmd) {
                case CMD_HTTP_DOWNLOAD_START:
                {
                    // The UI is told right away that a download has started, before the worker
                    // thread runs; the matching CMD_HTTP_DOWNLOAD_FINISH comes from
                    // DownloadFileToServerByHttp.
                    Intent xmpp_chat = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
                    xmpp_chat.putExtra("cmd", String.valueOf(CMD_HTTP_DOWNLOAD_START));
                        sendBroadcast(xmpp_chat);
                    String download_file = intent.getStringExtra("fileurl");
                    String msgid = intent.getStringExtra("msgid");
                    String filetype = intent.getStringExtra("filetype");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("filetype",filetype);
                    Log.e(THIS_FILE,"CMD_HTTP_DOWNLOAD_STARTfiletype:"+filetype);
                    // Only "filetype" is passed on in the map; the worker picks the local
                    // directory and file name itself.
                    DownloadFileToServerByHttp downloadfile = new DownloadFileToServerByHttp(context,download_file,null,Sendernumber,msgid,map);
                    new Thread(downloadfile).start();

                    Bundle countbundle = new Bundle();
                    countbundle.putString("fileurl",download_file);
                    countbundle.putString("msgid",msgid);
                    countbundle.putString("Sendernumber",Sendernumber);
                }
                    break;
                case CMD_HTTP_UPLOAD_START:          //HTTP Send file To Sever
                {
                    // Stops any recording in progress first, so the file being sent is finished
                    // and closed before it is read.
                    if(recorderplayer_file != null){
                        try {
                            recorderplayer_file.stopRecording();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    String FilePath = intent.getStringExtra("fileaddr");
                    String Filename = intent.getStringExtra("Filename");
                    String SendMsg = intent.getStringExtra("SendMsg");
                    String subject = intent.getStringExtra("subject");
                    String filetype = intent.getStringExtra("filetype");
                    Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_STARTsendhttp FilePath:"+FilePath+Filename+" SendMsg:"+SendMsg+" filetype:"+filetype);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                        // Fileaddr must end with a separator, because the path is joined to
                        // Filename with no slash; if the file is missing, nothing is started and
                        // no status broadcast is sent.
                        File tempFile = new File(FilePath+Filename);
                        Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_START:file length"+tempFile.length());
                        if(tempFile.exists())
                        {
                            tempFile.length(); //byte
                            // Size is sent in whole kilobytes by integer division and never below
                            // 1: 500 bytes gives 0 and is raised to 1, and 3000 bytes gives 2.
                            long fileSize = tempFile.length()/1024;
                            if(fileSize <= 0)
                                fileSize = 1;
                            map.put("Filename", Filename);
                            map.put("filepath", FilePath);
                            map.put("subject",subject);
                            map.put("filesize",String.valueOf(fileSize));
                            map.put("thumbnailurl","local");
                            // A missing or empty filetype is sent as "mp3".
                            if(filetype == null || filetype.length() == 0) {
                                map.put("filetype", "mp3");
                            }
                            else
                                map.put("filetype",filetype);
                            map.put("SendMsg", SendMsg);
                            // Remote URL example: with file_proxyaddress "P", date_str "/2030/05/"
                            // and Filename "a.mp3", fileurl becomes "P/2030/05/a.mp3".
                            map.put("fileurl",file_proxyaddress+date_str+Filename);
                            SendFileToServerByHttp sendfile = new SendFileToServerByHttp(FilePath,Filename,Sendernumber,SendMsg,map);
                            new Thread(sendfile).start();
                            Log.d(THIS_FILE,"CMD_HTTP_UPLOAD_STARTsendhttp Sendernumber:"+Sendernumber);
                        }
                }
                    break;
                case CMD_HTTP_UPLOAD_LOCATION_START:          //HTTP Send file To Sever
                {
                    String FilePath = intent.getStringExtra("fileaddr");
                    String Filename = intent.getStringExtra("Filename");
                    String Thnumbname = intent.getStringExtra("Thnumbname");
                    String SendMsg = intent.getStringExtra("SendMsg");
                    String subject = intent.getStringExtra("subject");
                    String filetype = intent.getStringExtra("filetype");
                    String map_location_str = intent.getStringExtra("geolocation");
                    Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_LOCATION_STARTsendhttp FilePath:"+FilePath+Thnumbname+" SendMsg:"+SendMsg);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The location upload checks for and sends only the thumbnail file named by
                    // Thnumbname; the map puts the geolocation string next to the thumbnail URL
                    // and holds no "fileurl" or "filetype".
                    File tempFile = new File(FilePath+Thnumbname);
                    Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_LOCATION_START length:"+tempFile.length());
                    if(tempFile.exists())
                    {
                        tempFile.length(); //byte
                        long fileSize = tempFile.length()/1024;
                        if(fileSize <= 0)
                            fileSize = 1;
                        map.put("geolocation", map_location_str);
                        map.put("Thnumbname", Thnumbname);
                        map.put("filepath", FilePath);
                        map.put("subject",subject);
                        map.put("filesize",String.valueOf(fileSize));
                        map.put("thumbnailurl",file_proxyaddress+date_str+Thnumbname); // use thumnail
                        map.put("SendMsg", SendMsg);
                        SendFileToServerByHttp sendfile = new SendFileToServerByHttp(FilePath,Thnumbname,Sendernumber,SendMsg,map);
                        new Thread(sendfile).start();
                        Log.d(THIS_FILE,"CMD_HTTP_UPLOAD_LOCATION_STARTsendhttp Sendernumber:"+Sendernumber);
                    }
                }
                    break;
                case CMD_HTTP_UPLOAD_PHOTO_START:          //HTTP Send file To Sever
                {
                    String FilePath = intent.getStringExtra("fileaddr");
                    String Filename = intent.getStringExtra("Filename");
                    String Thnumbname = intent.getStringExtra("Thnumbname");
                    String SendMsg = intent.getStringExtra("SendMsg");
                    String subject = intent.getStringExtra("subject");
                    String filetype = intent.getStringExtra("filetype");
                    String stickername = intent.getStringExtra("stickername");
                    Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_START  sendhttp FilePath:"+FilePath+Filename+" SendMsg:"+SendMsg+" filetype:"+filetype);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    File tempFile = new File(FilePath+Filename);
                    Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_START length:"+tempFile.length());
                    // Proceeds when the image exists or when subject is the string "16"; in that
                    // second case length() of a missing file is 0, so the size is reported as 1
                    // KB.
                    if(tempFile.exists() || (subject != null && subject.equals("16")))
                    {
                        tempFile.length(); //byte
                        long fileSize = tempFile.length()/1024;
                        if(fileSize <= 0)
                            fileSize = 1;
                        map.put("stickername", stickername);
                        map.put("Filename", Filename);
                        map.put("Thnumbname", Thnumbname);
                        map.put("filepath", FilePath);
                        map.put("subject",subject);
                        map.put("filesize",String.valueOf(fileSize));
                        map.put("thumbnailurl",file_proxyaddress+date_str+Thnumbname); // use thumnail
                        map.put("filetype",filetype);
                        map.put("SendMsg", SendMsg);
                        map.put("fileurl",file_proxyaddress+date_str+Filename);
                        Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_START send it length:"+tempFile.length());
                        // The six-argument constructor is used, so the thumbnail is uploaded
                        // before the full image.
                        SendImageToServerByHttp sendfile = new SendImageToServerByHttp( FilePath,Thnumbname,Filename,Sendernumber,SendMsg,map);
                        new Thread(sendfile).start();
                        Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_STARTsendhttp Sendernumber:"+Sendernumber);
                    }
                    else
                        Log.e(THIS_FILE,"CMD_HTTP_UPLOAD_PHOTO_START no file exists Sendernumber:"+Sendernumber);
                }
                    break;
                case CMD_PLAY: {
                    //get parameter
                    String filepath = intent.getStringExtra("fileurl");
                    String fileaddr = intent.getStringExtra("fileaddr");
                    String sFilename = intent.getStringExtra("Filename");
                    Log.d(THIS_FILE, "CMD_PLAY fileaddr::" + fileaddr);
                    Log.d(THIS_FILE, "CMD_PLAY sFilename::" + sFilename);
                    // Any earlier recorder or player is released first, so only one MediaPlayer or
                    // MediaRecorder is held at a time.
                    releaseRecorderPlayer();
                    recorderplayer_file = new RecorderPlayerVoice_Service( context, fileaddr, sFilename,"Sam Taylor",
                            "player test","play", 30 * 1000);
                    // run() is called directly, not on a new thread, so the synchronous prepare()
                    // in startPlaying runs inside this receiver call on the main thread.
                    recorderplayer_file.run();
                }
                break;
                case CMD_STOP:
                {
                    // Only playback is stopped; the object stays in recorderplayer_file.
                    if( recorderplayer_file != null ){
                        recorderplayer_file.stopPlaying();
                    }

                }
                break;
                case CMD_RECORD_START:
                {
                        releaseRecorderPlayer();

                        String fileaddr = intent.getStringExtra("filepath");
                        String sFilename = intent.getStringExtra("Filename");
                        String animation_bool = intent.getStringExtra("animation");
                    // Nulls become empty strings, because the constructor calls length() on the
                    // file name and path; an empty name makes it generate one and an empty path
                    // makes it use xmpp_chat_filepath.
                    if(animation_bool == null ) animation_bool="";
                    if(fileaddr == null ) fileaddr="";
                    if(sFilename == null ) sFilename="";
                        // "animation" records the same way as "record", but UpdateTime sends no
                        // per-second size ticks for it; both are capped at 2 * 60 * 1000 = 120000
                        // ms.
                        if(animation_bool.equalsIgnoreCase("animation"))
                            recorderplayer_file = new RecorderPlayerVoice_Service( context, fileaddr, sFilename,Sendernumber,
                                "player test","animation", 2 * 60 * 1000);  //max_duration_ms
                        else
                            recorderplayer_file = new RecorderPlayerVoice_Service( context, fileaddr, sFilename,Sendernumber,
                                "player test","record", 2 * 60 * 1000);  //max_duration_ms
                        recorderplayer_file.run();
                    Log.d(THIS_FILE,"CMD_RECORD_START " +" Sendernumber:"+Sendernumber +" filepath:"+fileaddr+" Filename:"+sFilename);
                }
                break;
                case CMD_RECORD_STOP:
                {
                    // recorderplayer_file is kept after stopping so its generated path and file
                    // name can be read below.
                    if( recorderplayer_file != null ){
                        try {
                            recorderplayer_file.stopRecording();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String SendMsg = intent.getStringExtra("SendMsg");
                        String subject = intent.getStringExtra("subject");

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        File tempFile = new File(recorderplayer_file.GetFilePath() + recorderplayer_file.GetFilename());
                        Log.d(THIS_FILE,"CMD_RECORD_STOP ACTION_UP file:"+recorderplayer_file.GetFilePath() + recorderplayer_file.GetFilename());
                        Log.d(THIS_FILE,"CMD_RECORD_STOP ACTION_UP:file length"+tempFile.length());
                        Log.d(THIS_FILE,"CMD_RECORD_STOP ACTION_UP:file size"+recorderplayer_file.Getfileseize());
                        // The finished recording is uploaded only when SendMsg equals "PTT"
                        // ignoring case; any other value just stops recording.
                        if(tempFile.exists() && "PTT".equalsIgnoreCase(SendMsg))
                        {
                            tempFile.length(); //byte
                            long fileSize = tempFile.length()/1024;
                            if(fileSize <= 0)
                                fileSize = 1;
                            String filename = recorderplayer_file.GetFilename();
                            map.put("Filename", recorderplayer_file.GetFilename());
                            map.put("filepath", recorderplayer_file.GetFilePath());
                            map.put("subject",subject);
                            map.put("filesize",String.valueOf(fileSize));
                            map.put("thumbnailurl","local"); // use thumnail
                            // The upload is labelled "acc" with "tomp3" set to "1", while the
                            // recorder writes a 3GPP container with AAC audio.
                            map.put("filetype","acc");
                            map.put("SendMsg", SendMsg);
                            map.put("tomp3","1");
                            map.put("fileurl",file_proxyaddress+date_str+filename);
                            SendFileToServerByHttp sendfile = new SendFileToServerByHttp(recorderplayer_file.GetFilePath(),recorderplayer_file.GetFilename(),Sendernumber,SendMsg,map);
                            new Thread(sendfile).start();
                            Log.d(THIS_FILE,"PlayRecordReceiver:CMD_RECORD_STOPsendhttp Sendernumber:"+Sendernumber);
                        }
                    }

                }
                break;
                case HTTP_RELOAD_STRICKER_ANIMATION:
                    {
                        //Remove Animation
                        File tempFile = new File(sticker_filepath);
                        // Clears the cached sticker and animation folders; whatever reloads them
                        // is outside this method.
                        if( tempFile.exists() )
                            deleteRecursive(tempFile);
                        tempFile = new File(animation_filepath);
                        if( tempFile.exists() )
                            deleteRecursive(tempFile);
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Copies a fixed list of keys from the map into a status broadcast; each value is cast to
     * String, so a non-String value under one of these keys throws ClassCastException. A null or
     * empty map gives a broadcast with only "cmd".
     */
    public final void rebackchat_session(String cmd,HashMap<String, Object> map){
        Intent xmpp_chat = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
        xmpp_chat.putExtra("cmd", cmd);
        Log.e(THIS_FILE,"rebackchat_sessionstatus:"+cmd);
        if(map!= null){
            if(map.size() > 0){
                if(map.get("geolocation") != null)
                    xmpp_chat.putExtra("geolocation", (String)map.get("geolocation"));
                if(map.get("stickername") != null)
                    xmpp_chat.putExtra("stickername", (String)map.get("stickername"));
                if(map.get("Thnumbname") != null)
                    xmpp_chat.putExtra("Thnumbname", (String)map.get("Thnumbname"));
                if(map.get("filepath") != null)
                    xmpp_chat.putExtra("filepath", (String)map.get("filepath"));
                if(map.get("Filename") != null)
                    xmpp_chat.putExtra("Filename", (String)map.get("Filename"));
                if(map.get("SendMsg") != null)
                    xmpp_chat.putExtra("SendMsg", (String)map.get("SendMsg"));
                if(map.get("uploadresult") != null)
                    xmpp_chat.putExtra("uploadresult", (String)map.get("uploadresult"));
                if(map.get("subject") != null)
                    xmpp_chat.putExtra("subject", (String)map.get("subject"));
                // Both spellings, "thumnailurl" and "thumbnailurl", are copied, each only when
                // present; the maps built in onReceive use "thumbnailurl".
                if(map.get("thumnailurl") != null)
                    xmpp_chat.putExtra("thumnailurl", (String)map.get("thumnailurl"));
                if(map.get("filesize") != null)
                    xmpp_chat.putExtra("filesize", (String)map.get("filesize"));
                if(map.get("fileurl") != null)
                    xmpp_chat.putExtra("fileurl", (String)map.get("fileurl"));
                if(map.get("receipt") != null)
                    xmpp_chat.putExtra("receipt", (String)map.get("receipt"));
                if(map.get("filetype") != null)
                    xmpp_chat.putExtra("filetype", (String)map.get("filetype"));
                if(map.get("thumbnailurl") != null)
                    xmpp_chat.putExtra("thumbnailurl", (String)map.get("thumbnailurl"));
                if(map.get("groupinfo") != null)
                    xmpp_chat.putExtra("groupinfo", (String)map.get("groupinfo"));
                if(map.get("piclist") != null)
                    xmpp_chat.putExtra("piclist", (String)map.get("piclist"));
            }

        }
        // Called from worker and timer threads as well as the main thread; sendBroadcast can be
        // called from any thread.
        sendBroadcast(xmpp_chat);
    }

    /**
     * AsyncTask whose callbacks only call super and whose doInBackground returns a constant
     * string.
     */
    public class DownloadTask extends AsyncTask<Integer,Integer,String>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        @Override
        public String doInBackground(Integer... arg0) {
            return "执行完毕";
        }
    }

    /**
     * Downloads one file to xmpp_chat_filepath under a generated name and sends
     * CMD_HTTP_DOWNLOAD_FINISH when done.
     */
    public class DownloadFileToServerByHttp implements Runnable {
        public String Sendernumber;
        public String fileurl;
        public String msgid;
        public String filetype ="";
        /**
         * The caller's map is copied, so changes made here do not touch the caller's map.
         */
        public HashMap<String, Object> map = new HashMap<String, Object>();
        public DownloadFileToServerByHttp(Context cont, String fileurl, String fileaddr, String Sendernumber,String msgid,HashMap<String, Object> map) {
            super();
            this.fileurl = fileurl;
            this.Sendernumber = Sendernumber;
            this.msgid =msgid;
            if(map != null)
                this.map.putAll(map);
        }
        @Override
        public void run() {
            try {
                long tt = System.currentTimeMillis();
                Date date = new Date(tt);
                String date_str;
                synchronized (formatter) {
                    date_str = formatter.format(date);
                }
                filetype = (String)map.get("filetype");
                // The local name is the timestamp plus the epoch millis, for example
                // "yyyy-MM-dd-HH-mm-ss-<millis>", turned into a 32-character MD5 hex string; if
                // hashing fails, the raw form is used.
                String filename = date_str+"-"+tt;
                String hashfilename = gethashstring(filename);
                if(hashfilename == null)
                    hashfilename = date_str+"-"+tt;
                String filepath = xmpp_chat_filepath;
                File tempFile = new File(filepath);
                // mkdirs also creates any missing parent folders; its result is not checked.
                if(!tempFile.exists()) // auto mkdir
                    tempFile.mkdirs();
                // HttpDownLoad receives the bare name and the filetype, and its non-null return is
                // sent back as the final Filename.
                String returnname = HttpDownLoad.downloadFileByhttp(fileurl,filepath,hashfilename, filetype);
                Intent xmpp_chat = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
                xmpp_chat.putExtra("cmd", String.valueOf(CMD_HTTP_DOWNLOAD_FINISH));
                // 通知ui
                if( returnname != null){
                    xmpp_chat.putExtra("Filename", returnname);
                    xmpp_chat.putExtra("Sendernumber", Sendernumber);
                    xmpp_chat.putExtra("filepath", filepath);
                    xmpp_chat.putExtra("msgid", msgid);
                }
                sendBroadcast(xmpp_chat);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Uploads one file and sends exactly one CMD_HTTP_UPLOAD_FINISH with "uploadresult" "true" or
     * "false".
     */
    public class SendFileToServerByHttp implements Runnable {
        public String FileAddr;
        public String Filename;
        public HashMap<String, Object> map = new HashMap<String, Object>();
        public SendFileToServerByHttp(String FileAddr, String Filename, String Sendernumber,String SendMsg,HashMap<String, Object> map) {
            super();
            this.FileAddr = FileAddr;
            this.Filename = Filename;
            if(map != null)
                this.map.putAll(map);
            // The start broadcast is sent from the constructor, on the thread that creates the
            // object, before the worker thread exists.
            rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_START),map);
        }

        @Override
        public void run() {
            // With no connected network it reports failure at once and does not try the upload.
            if (!isNetworkAvailable(RecordPlayerService.this)){
                map.put("uploadresult","false");
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                return;
            }
            try {

                // When "tomp3" is "1", only a local path string is built; the upload below is the
                // same either way.
                String tomp3 = (String)map.get("tomp3");
                if(tomp3 != null)
                {
                    if(tomp3.equals("1"))
                    {
                        String temp = FileAddr+Filename;
                    }
                }
                // Http_upload returns -1 on failure; any other value counts as success.
                if(Http_upload.UpLoadFileToServer(FileAddr+Filename,RecordPlayerService.this)==-1)
                {
                    map.put("uploadresult","false"); //恢复对方false
                }
                else
                    map.put("uploadresult","true");

                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);

            } catch (Exception e) {
                map.put("uploadresult", "false");
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                e.printStackTrace();
            }
        }
    }
    /**
     * Unlike SendFileToServerByHttp, this sends CMD_HTTP_UPLOAD_FINISH only on failure (no
     * network, a -1 result, or an exception); a successful upload sends no finish broadcast.
     */
    public class SendThunmFileToServerByHttp implements Runnable {
        public String FileAddr;
        public String Filename;
        public HashMap<String, Object> map = new HashMap<String, Object>();
        public SendThunmFileToServerByHttp(String FileAddr, String Filename, String Sendernumber,String SendMsg,HashMap<String, Object> map) {
            super();
            this.FileAddr = FileAddr;
            this.Filename = Filename;
            if(map != null)
                this.map.putAll(map);
            rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_START),map);
        }

        @Override
        public void run() {
            if (!isNetworkAvailable(RecordPlayerService.this)){
                map.put("uploadresult","false");
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                return;
            }
            try {
                if(Http_upload.UpLoadFileToServer(FileAddr+Filename,RecordPlayerService.this)==-1)
                {
                    map.put("uploadresult","false"); //恢复对方false
                    rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                }

            } catch (Exception e) {
                map.put("uploadresult","false");
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                e.printStackTrace();
            }
        }
    }
    /**
     * Uploads an optional thumbnail and then the main file, sending HEART broadcasts between the
     * steps and one FINISH at the end.
     */
    public class SendImageToServerByHttp implements Runnable {
        public String FileAddr;
        public String Filename;
        public String ThumbFilename = null;
        public HashMap<String, Object> map = new HashMap<String, Object>();
        public Calendar starup;
        public Calendar nowup;
        public Timer mTimer;
        public TimerTask mTimerTask;
        /**
         * A copy of the map taken at construction, without "uploadresult", used by the timer
         * task's broadcasts so they stay independent of the map the worker changes.
         */
        public final HashMap<String, Object> mapp = new HashMap<String, Object>();
        // for image and thumnial send file to http both
        public SendImageToServerByHttp(String FileAddr, String ThumbFilename,String Filename, String Sendernumber,String SendMsg,HashMap<String, Object> map) {
            super();
            this.FileAddr = FileAddr;
            this.Filename = Filename;
            this.ThumbFilename = ThumbFilename;
            if(map != null)
                this.map.putAll(map);
            starup = Calendar.getInstance();
            // timer
            mapp.putAll(map);
            mTimer = new Timer();
            // Each tick sends a HEART broadcast; once 180 seconds have passed since construction,
            // it also cancels the timer and sends FINISH without an upload result.
            mTimerTask = new TimerTask() {
                public void run() {
                    nowup = Calendar.getInstance();
                    // Whole seconds are compared because the millisecond difference is divided by
                    // 1000 in integer math: 179999 ms gives 179 and does not trigger, 180000 ms
                    // gives 180 and does.
                    if((nowup.getTimeInMillis() - starup.getTimeInMillis())/1000 >= 180)
                    {
                        mTimer.cancel();
                        mTimerTask.cancel();
                        rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), mapp);
                    }
                    rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART), mapp);
                }
            };
            // Sent last, after the timer objects exist, from the thread that builds the object.
            rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_START),map);
        }

        /**
         * Five-argument form with no thumbnail: ThumbFilename stays null, so run() skips the
         * thumbnail step.
         */
        public SendImageToServerByHttp(String FileAddr, String Filename, String Sendernumber, String SendMsg, HashMap<String, Object> map) {
            super();
            this.FileAddr = FileAddr;
            this.Filename = Filename;
            if(map != null)
                this.map.putAll(map);
            starup = Calendar.getInstance();
            // timer
            mapp.putAll(map);
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    nowup = Calendar.getInstance();
                    if ((nowup.getTimeInMillis() - starup.getTimeInMillis()) / 1000 >= 180) {
                        mTimer.cancel();
                        mTimerTask.cancel();
                        rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), mapp);
                    }
                    rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART), mapp);
                }
            };
            rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_START), map);
        }
        @Override
        public void run() {
            Log.e(THIS_FILE,"SendImageToServerByHttp enter thread:"+FileAddr+ThumbFilename);
            rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART),map); // use first up
            if (!isNetworkAvailable(RecordPlayerService.this)){
                map.put("uploadresult","false");
                // Every exit path cancels the timer and its task before the final FINISH, so no
                // heartbeat follows the result.
                mTimer.cancel();
                mTimerTask.cancel();
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                return;
            }
            try {
                Log.e(THIS_FILE,"SendImageToServerByHttp ThumbFilename:"+FileAddr+ThumbFilename);
                // A failed thumbnail ends the job early with "false", and the main file is not
                // sent.
                if( ThumbFilename != null )
                    if(Http_upload.UpLoadFileToServer(FileAddr+ThumbFilename,RecordPlayerService.this)==-1)
                    {
                        map.put("uploadresult","false"); //恢复对方false
                        mTimer.cancel();
                        mTimerTask.cancel();
                        rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                        return;
                    }
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART),map); // use second up
                Log.e(THIS_FILE,"SendImageToServerByHttp Filename:"+FileAddr+Filename);
                if(Http_upload.UpLoadFileToServer(FileAddr+Filename,RecordPlayerService.this)==-1)
                {
                    map.put("uploadresult","false"); //恢复对方false
                }
                else
                    map.put("uploadresult","true");
                mTimer.cancel();
                mTimerTask.cancel();
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
            } catch (Exception e) {
                map.put("uploadresult", "false");
                mTimer.cancel();
                mTimerTask.cancel();
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                e.printStackTrace();
            }
        }
    }
    /**
     * Like the five-argument SendImageToServerByHttp, but the heartbeat timer is scheduled in the
     * constructor, so HEART broadcasts start while the upload is still waiting to run.
     */
    public class SendImageToServerByHttp_back implements Runnable {
        public String FileAddr;
        public String Filename;
        public HashMap<String, Object> map = new HashMap<String, Object>();
        public Calendar starup;
        public Calendar nowup;
        public Timer mTimer;
        public TimerTask mTimerTask;
        public final HashMap<String, Object> mapp = new HashMap<String, Object>();
        public SendImageToServerByHttp_back(String FileAddr, String Filename, String Sendernumber,String SendMsg,HashMap<String, Object> map) {
            super();
            this.FileAddr = FileAddr;
            this.Filename = Filename;
            if(map != null)
                this.map.putAll(map);
            starup = Calendar.getInstance();
            // timer
            mapp.putAll(map);
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    nowup = Calendar.getInstance();
                    if((nowup.getTimeInMillis() - starup.getTimeInMillis())/1000 >= 180) // 60 * 3
                    {
                        mTimer.cancel();
                        mTimerTask.cancel();
                        rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), mapp);
                    }
                    rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_HEART), mapp);
                }
            };
            // First tick after 1 s, then every 2 s, so ticks fall at 1, 3, 5, … seconds; the first
            // tick at or past 180 s is at 181 s. That tick cancels and sends FINISH, then also
            // sends one HEART, because the task does not return after cancelling.
            mTimer.schedule(mTimerTask, 1000, 2000);
        }

        @Override
        public void run() {
            if (!isNetworkAvailable(RecordPlayerService.this)){
                map.put("uploadresult","false");
                mTimer.cancel();
                mTimerTask.cancel();
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                return;
            }
            try {
                if(Http_upload.UpLoadFileToServer(FileAddr+Filename,RecordPlayerService.this)==-1)
                {
                    map.put("uploadresult","false"); //恢复对方false
                }
                else
                    map.put("uploadresult","true");
                mTimer.cancel();
                mTimerTask.cancel();
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
            } catch (Exception e) {
                map.put("uploadresult", "false");
                rebackchat_session(String.valueOf(CMD_HTTP_UPLOAD_FINISH), map);
                e.printStackTrace();
            }
        }
    }
    @SuppressLint("NewApi")
    public final String gethashstring(String key){
        if( key == null)return null;
        String cacheKey = null ;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.reset();
            mDigest.update(key.getBytes(Charset.forName("UTF8")));
            final byte[] md = mDigest.digest();
             cacheKey = new String(Hex.encodeHex(md));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return cacheKey;
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true on the first one in the
     * CONNECTED state; no manager, a null array or no connected entry all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.i("RecordPlayerService", "Unavailabel");
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.i("RecordPlayerService", "Availabel");
                        return true;
                    }
                }
            }
        }
        Log.i("RecordPlayerService", "Unavailabel");
        return false;
    }

    /**
     * One recording or playback session; type "play", "record" or "animation" selects what run()
     * starts, and the fields below hold the media object and progress state for that session.
     */
    public class RecorderPlayerVoice_Service implements Runnable {
        public String FileAddr, Filename, type;
        public int max_duration_ms;
        public final static String UPDATE_STATUS="TelviLia.ACTION_UI_UPDATE";

        /**
         * Counter sent as "recordfilesize" once per second while recording; it counts ticks from 1
         * and does not measure bytes.
         */
        public int recordfilesize = 1;
        public   MediaRecorder mRecorder=null;
        public  MediaPlayer mPlayer = null;
        public Context RecorderPlayercontext=null;
        /**
         * Stop flag shared with the UpdateTime thread: the stop methods set it true to end the
         * loop, and the thread sets it back to false when it exits.
         */
        public boolean timeBool=false;
        public UpdateTime updateTime=null;
        /**
         * Set to 1 by the service's completion listener just before the final progress broadcast,
         * and reset to 0 by startPlaying and stopPlaying.
         */
        public int Playend=0;
        /**
         * Filled in stopRecording from MediaRecorder.getMaxAmplitude, so it holds the peak
         * amplitude seen since the last query and not a file size.
         */
        public int fileseize=0;


        public RecorderPlayerVoice_Service(Context context, String FileAddr, String Filename, String TopName, String Subject,String type,int max_duration_ms)
        {
            this.FileAddr = FileAddr;
            this.Filename = Filename;
            this.type = type;
            this.max_duration_ms = max_duration_ms;
            RecorderPlayercontext=context;
            // Playback uses the given path and name unchanged; only recording types get a
            // generated name and a created directory.
            if( type.equalsIgnoreCase("play")) {
                Log.e(THIS_FILE, "server start");
            }
            else
            {
                recordfilesize= 1;
                long tt = System.currentTimeMillis();
                Date date1 = new Date();
                String date_str;
                synchronized (formatter) {
                    date_str = formatter.format(date1);
                }
                // The generated name is the MD5 of "timestamp-millis" with ".mp3" added, and it is
                // used when the given name has at most one character, as with the empty name
                // CMD_RECORD_START passes for a missing extra.
                String ptt_filename = gethashstring(date_str+"-"+tt)+".mp3";
                if(ptt_filename == null)
                    ptt_filename = date_str+"-"+tt+".mp3";
                if(this.Filename.length() <= 1)
                    this.Filename = ptt_filename;
                String filepath = xmpp_chat_filepath;
                // A path shorter than two characters is replaced by xmpp_chat_filepath, which ends
                // in a separator, so FileAddr + Filename forms a valid path.
                if(this.FileAddr == null || this.FileAddr.length() < 2)
                    this.FileAddr = filepath;
                File tempFile = new File(this.FileAddr);
                if(!tempFile.exists()) // auto mkdir
                    tempFile.mkdirs();
            }

            Log.e(THIS_FILE, "RecorderPlayerVoice FileAddr1 :" + this.FileAddr + this.Filename+ " type:"+this.type);
        }

        @Override
        public void finalize() throws Throwable {
            super.finalize();
            stopRecording();
            stopPlaying();
        }

         public int Getfileseize(){
             return fileseize;
         }

         public String GetFilename(){
                 return Filename;
         }
         public String GetFilePath(){
             return FileAddr;
         }
        public final void startPlaying() {
            Playend = 0;
            Log.d(THIS_FILE, "startPlaying FileAddr:" + FileAddr +" :"+Filename);
            // This first completion listener is replaced by the service-level "completed" listener
            // set after prepare(), since a MediaPlayer keeps only one.
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion( MediaPlayer mp) {
                    stopPlaying();
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    Log.i(THIS_FILE, " mPlayer  release");
                }
            });

            try {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // FileAddr must end with a separator, because the path is made by plain
                // concatenation.
                mPlayer.setDataSource(FileAddr+Filename);
                Log.e(THIS_FILE, " FileAddr 2:" + FileAddr+Filename);
                // prepare() is synchronous and throws IOException for a missing or unreadable
                // file; on failure there is no CMD_PLAY broadcast and no progress thread.
                mPlayer.prepare();
                mPlayer.setOnCompletionListener(completed);
                mPlayer.start();
                Intent xmpp_chat = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
                xmpp_chat.putExtra("cmd", String.valueOf(CMD_PLAY));
                // Duration is in milliseconds; the UpdateTime thread then sends the position once
                // per second.
                xmpp_chat.putExtra("Duration",mPlayer.getDuration());
                updateTime = new UpdateTime();
                updateTime.start();

                sendBroadcast(xmpp_chat);
            } catch (IOException e) {
                Log.d(THIS_FILE, "startPlaying prepare() failed");
            } catch(IllegalStateException e){

            }
        }

        public void stopPlaying() {
            Playend=0;
            // Setting the flag ends the progress loop within about one second, as the thread
            // notices it after its current sleep.
            timeBool=true;
            if (mPlayer != null) {
                // CMD_STOP is broadcast only when a player exists, and getDuration is read before
                // release, while the player is still valid.
                Intent xmpp_chat = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
                xmpp_chat.putExtra("cmd", String.valueOf(CMD_STOP));
                xmpp_chat.putExtra("Duration",mPlayer.getDuration());
                sendBroadcast(xmpp_chat);
                mPlayer.release();
                mPlayer = null;
            }
        }

        public final void startRecording() {
            mRecorder = new MediaRecorder();
            // Any info event, including reaching max_duration_ms or the size limit, stops and
            // releases the recorder; the UI learns this only because the record-size ticks stop.
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Log.d(THIS_FILE,"setOnInfoListener what:"+what);
                    if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) // 800
                        Log.d(THIS_FILE,"MEDIA_RECORDER_INFO_MAX_DURATION_REACHED extra:"+extra);
                    else if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) //801
                        Log.d(THIS_FILE,"MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED extra:"+extra);
                    else
                        Log.d(THIS_FILE,"MEDIA_RECORDER_INFO_UNKNOWN extra:"+extra);
                    // stop record
                    try {
                        stopRecording();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // MediaRecorder needs this order: source, then output format, then output file and
            // encoder, then prepare and start; calling them out of order throws
            // IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Writes a 3GPP container with mono AAC at 8000 Hz, whatever extension the file name
            // has.
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(FileAddr + Filename);
            mRecorder.setMaxDuration(max_duration_ms);
            Log.d(THIS_FILE,"FileAddr :" + FileAddr + Filename+ " max_duration_ms:"+ max_duration_ms);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            try {
                mRecorder.prepare();
                mRecorder.start();
                updateTime=new UpdateTime();
                updateTime.start();
            } catch (IllegalStateException | IOException e) {
                // On failure a toast is shown and mRecorder stays assigned; the toast needs a
                // looper thread, which holds here because run() is called from the main-thread
                // receiver.
                Toast.makeText(RecordPlayerService.this, "startRecording start failed,Your mic have used by other application ", Toast.LENGTH_LONG).show();
                Log.d(THIS_FILE, "startRecording prepare() failed");
                Log.d(THIS_FILE, "startRecording start() failed");
            }

        }

        public void stopRecording() throws IOException {
            timeBool=true;
            if (mRecorder != null) {
                // The amplitude is read before stop() because it can no longer be queried after
                // release.
                fileseize = mRecorder.getMaxAmplitude();

                try {
                    // stop() throws RuntimeException when no valid audio was captured, for example
                    // when stopped right after start; the catch still releases the recorder, and
                    // the partial file may be left on disk.
                    mRecorder.stop();
                    mRecorder.reset();
                    mRecorder.release();
                    mRecorder = null;
                } catch (RuntimeException e) {
                    mRecorder.release();
                    mRecorder = null;
                }
            }

        }

        /**
         * Returns the peak amplitude since the previous query, or 0 when not recording.
         */
        public int GetRecordFileSize() {
            if (mRecorder != null)
                return mRecorder.getMaxAmplitude();
            else
                return 0;
        }

        public class UpdateTime extends Thread {

            private UpdateTime() {
            }

            @Override
            public void run() {

                // Ticks once per second until the flag is set: "play" sends progress, "record"
                // sends the tick count, and "animation" loops without broadcasting.
                while (!timeBool) {

                    try {

                        if(type.equalsIgnoreCase("play")) {
                            updateUi();
                        }else if(type.equalsIgnoreCase("record")) {
                            UpdtaeRecordFileSize();
                        }

                        sleep(1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Resetting the flag lets the next UpdateTime for a later session run; it is left
                // false once this thread exits.
                timeBool = false;
                Log.e(THIS_FILE, "server thread over.");
            }

        }


        public final void updateUi(){
            if(  mPlayer == null ) return;
            Intent xmpp_chat = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
            int playertime;
            // getCurrentPosition throws on a released or errored player; the tick is then skipped
            // without a broadcast.
            try{
                System.out.println("getDuration:"+ mPlayer.getDuration());
                System.out.println("getCurrentPosition:"+ mPlayer.getCurrentPosition());
                playertime= mPlayer.getCurrentPosition();
            }catch( Exception ex){
                return;
            }
            xmpp_chat.putExtra("Duration",mPlayer.getDuration());
            // Position and Duration are in milliseconds; for example, 15000 of 30000 puts a
            // progress bar halfway.
            xmpp_chat.putExtra("currentposition",playertime);
            xmpp_chat.putExtra("Playend",Playend);
            xmpp_chat.putExtra("cmd", String.valueOf(CMD_PLAYER_PROGRESS));

            sendBroadcast(xmpp_chat);
        }
        public final void UpdtaeRecordFileSize(){
            if(  mRecorder == null ) return;
            Intent xmpp_chat = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
            try{
                System.out.println("recordfilesize:"+ recordfilesize);
            }catch( Exception ex){
                return;
            }
            // Post-increment sends the current value and then adds one, so successive ticks send
            // 1, 2, 3, …, roughly the seconds recorded.
            xmpp_chat.putExtra("recordfilesize",recordfilesize++);
            xmpp_chat.putExtra("Playend",Playend);
            xmpp_chat.putExtra("cmd", String.valueOf(CMD_GET_RECORD_SIZE));
            sendBroadcast(xmpp_chat);
        }
        @Override
        public void run() {
            if(type.equalsIgnoreCase("record"))
                startRecording();
            else if(type.equalsIgnoreCase("play")) {
                startPlaying();
            }
            else if(type.equalsIgnoreCase("animation"))
                startRecording();
        }

    }
}
