/*
 * Backs up the app's SQLite database file to the Dropbox app folder and restores it from there.
 * onResume takes a fresh OAuth token or the one kept in the "db_preferences" preferences, builds
 * the shared static client and enables the buttons; the authorize button toggles between login and
 * logout. Backup and restore each pass through a confirm dialog whose positive button hands off to
 * a listener object. UploadTask replaces the remote copy, while DownloadTask fetches "data_bank"
 * into a cache temp folder, validates it and shows the restore confirmation (id 2) or an error (id
 * 6). restoreDatabase then copies the download over the live database and icons and broadcasts
 * QUIT_ACTION.
 */
package com.dv.pv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dropbox.client2.session.Session;

import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;

import com.dv.database.CardDatabase;
import com.dv.database.FileUtils;
import com.gs.saveit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class NewDropboxBackupActivity extends BaseActivity implements View.OnClickListener {

   CardDatabase passwordStore;
   Button authorizeButton, backupButton, restoreButton;
   /**
    * Message shown by error dialog 6; DownloadTask and restoreDatabase set it before that dialog
    * is rebuilt.
    */
   String errorMessage;
   
   private String tempDir = "";
   int pendingStatus = 0;
   /**
    * Formatted lastbackup time of the most recently validated backup, shown in restore dialog 2.
    */
   String lastBackupDate = "";
   
   // Access token should persist between sessions. Store it in preferences.
   private static com.dropbox.core.v2.DbxClientV2 dropboxClient;
   public static final Session.AccessType accessType = Session.AccessType.APP_FOLDER;      
   
   private com.google.android.gms.ads.InterstitialAd interstitialAd;
   
   void initViews()
   {
      passwordStore = new CardDatabase(this);
      backupButton = (Button)findViewById(R.id.backup);
      restoreButton = (Button)findViewById(R.id.restore);
      authorizeButton = (Button)findViewById(R.id.authorize);
      
      authorizeButton.setOnClickListener(this);
      backupButton.setOnClickListener(this);
      restoreButton.setOnClickListener(this);      
      
      prepareTempDir();
   }
   
   /**
    * Reads from the private "db_preferences" file; a missing key yields "" rather than null, which
    * callers test with TextUtils.isEmpty.
    */
   private String getPref(String key) {
      SharedPreferences prefs = getSharedPreferences("db_preferences", MODE_PRIVATE);
      
      return prefs.getString(key, "");
   }
   
   private void setPref(String key, String value) {
      SharedPreferences prefs = getSharedPreferences("db_preferences", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, value);
      // commit writes synchronously, so the value is stored before the method returns.
      editor.commit();      
   }

   
   private void initClient(String token)
   {
      // An existing client is reused as is, even when a different token is passed; logging out
      // sets it back to null so the next token builds a new one. Because the field is static, the
      // client outlives this activity instance.
      if(dropboxClient == null) {         
         // Create Dropbox client         
         com.dropbox.core.DbxRequestConfig.Builder builder = com.dropbox.core.DbxRequestConfig.newBuilder("examples-v2-demo");
         builder.withHttpRequestor(new com.dropbox.core.http.OkHttp3Requestor(com.dropbox.core.http.OkHttp3Requestor.defaultOkHttpClient()));
         com.dropbox.core.DbxRequestConfig config = builder.build();
         
         dropboxClient = new com.dropbox.core.v2.DbxClientV2(config, token);
      }
   }
   
   /**
    * Accepts a file only if it opens read-only and the cards, types and userinfo tables can all be
    * queried; any exception, such as a missing table or column, makes it return false. As a side
    * effect it formats the first userinfo row's lastbackup milliseconds into lastBackupDate for
    * the restore dialog; an empty userinfo table still passes but leaves the previous date in
    * place.
    */
   private boolean isValidBackup(String dbPath)
   {
      boolean ret = false;
      try {
         SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
         if(db.isOpen()) {
            // Check if this is a protected vault db
            Cursor c = db.rawQuery("select * from cards", null);
            c.close();
            c = db.rawQuery("select * from types", null);
            c.close();            
            c = db.rawQuery("select * from userinfo", null);
            if(c.moveToFirst()) {
               int fileIndex = c.getColumnIndexOrThrow("backupimagefolder");
               long lastBackup = c.getLong(c.getColumnIndexOrThrow("lastbackup"));
               Date dt = new Date(lastBackup);
               lastBackupDate = DateFormat.getDateTimeInstance().format(dt);
            }
            c.close();
            db.close();
            ret = true;
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      return ret;
   }
   
   /**
    * Throws when no token has set up a client, so startDownload and startUpload need initClient to
    * have run first, which onResume does whenever a token exists.
    */
   public static com.dropbox.core.v2.DbxClientV2 getClient() {
      if(dropboxClient != null) {
         return dropboxClient;
      } else {
         throw new IllegalStateException("Client not initialized.");
      }
  }
   
   final void restoreDatabase()
   {
      // The live database's path decides both the file name expected in the temp folder and the
      // destination of the copy.
      File dbFile = new File(RecordsListActivity.database.getReadableDatabase().getPath());
      File srcDirFile = new File(tempDir);
      File iconsDir = getDir("custom_icons", MODE_PRIVATE);
      
      // When validation fails, nothing is copied and no dialog changes.
      if(isValidBackup(srcDirFile.getAbsolutePath() + "/" + dbFile.getName())) {
         // Copy the vault db
         try {
            FileUtils.copyFile(srcDirFile.getAbsolutePath() + "/" + dbFile.getName(), dbFile.getAbsolutePath());     
         } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            // Dialog 2 is closed, and 6 is removed before it is shown, so the error dialog is
            // rebuilt with the new errorMessage instead of coming from the cache.
            dismissDialog(2);
            removeDialog(6);
            showDialog(6);
            return;
         }   
         // Copy custom icons
         try {
            if(!iconsDir.exists())
               iconsDir.mkdirs();
            // Icon copy failures are only logged; the restored database stays in place either way.
            FileUtils.copyDirectory(srcDirFile.getAbsolutePath() + "/custom_icons", iconsDir.getAbsolutePath());
         } catch (IOException e) {
            e.printStackTrace();
         }
         // Reached only after the database copy succeeded: the downloaded copy is deleted, the
         // confirmation is closed and QUIT_ACTION is broadcast.
         FileUtils.deleteDirectory(tempDir);
         dismissDialog(2);
         Intent intent = new Intent(QUIT_ACTION);
         sendBroadcast(intent);
      }      
   }
   
   final void startDownload()
   {
      // Downloads the remote file named "data_bank" into tempDir; getClient throws if no client
      // exists yet.
      new DownloadTask(getClient(), "data_bank", tempDir).execute();
   }
   
   final void startUpload()
   {
      // The uploaded database carries the upload's time, which the restore question shows.
      RecordsListActivity.database.saveBackupInfo(this, null);
      File dbFile = new File(getDatabasePath());

      // The empty remote folder makes the remote path "/" plus the file name, the root of the app
      // folder, which is where DownloadTask lists files.
      new UploadTask(getClient(), "", dbFile).execute();
   }
   
   /**
    * Logging out forgets both the token and the cached account name, so the next login fetches the
    * name again.
    */
   private void clearTokens()
   {
      SharedPreferences prefs = getSharedPreferences("db_preferences", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove("ACCESS_TOKEN");
      editor.remove("USER_NAME");
      editor.commit();
   }

   private void refreshUserName()
   {
      SharedPreferences prefs = getSharedPreferences("db_preferences", MODE_PRIVATE);
      String userName = prefs.getString("USER_NAME", null);
      
      // The cached name avoids a network call on each resume; without it the button first shows
      // plain logout text and AccountInfoTask fills in the name later.
      if(!TextUtils.isEmpty(userName)) {
         authorizeButton.setText(userName + " - " + getString(R.string.logout));
      }
      else {
         authorizeButton.setText(R.string.logout);
         new AccountInfoTask(dropboxClient).execute();
      }
   }
      
   @Override 
   public void onClick(View v)
   {
      int id = v.getId();
      
      switch( id )
      {
         case R.id.backup :
         {            
            // Confirm backup
            showDialog(10);
            break;
         }
         case R.id.restore :
         {
            // Confirm proceeding with restore
            showDialog(9);
            break;
         }
         case R.id.authorize:
         {
            String token = getPref("ACCESS_TOKEN");
            // A stored token means the user is logged in, so the button logs out; otherwise it
            // starts the OAuth flow, whose result onResume picks up.
            if(!TextUtils.isEmpty(token)) {
               // Clear tokens
               clearTokens();
               // With the static client cleared, getClient throws until a new token arrives, and
               // disabling both buttons keeps the user from reaching it.
               dropboxClient = null;
               authorizeButton.setText(R.string.login);
               
               restoreButton.setEnabled(false);
               backupButton.setEnabled(false);
            }
            else {
               // Start auth flow
               startAuth();
            }
            break;
         }
      }
   }

   private void startAuth()
   {
      // Opens the Dropbox OAuth screen; the token comes back through Auth.getOAuth2Token in
      // onResume once the user returns.
      com.dropbox.core.android.Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setTheme(R.style.Theme_Green);
      
      setContentView(R.layout.dropboxbackup);
      
      initViews();      
   }
   
   @Override
   protected Dialog onCreateDialog(int id) 
   {
      Dialog dialog = null;
      AlertDialog.Builder builder = null;
       
      // Managed dialog ids: 10 confirms a backup, 9 confirms starting a download, 2 confirms the
      // restore with the backup date, and 6 shows errorMessage; any other id goes to the default.
      // The texts are read when the dialog is built, which is why callers remove 2 and 6 before
      // showing them again.
      switch(id) {
         case 10 : {
            // Confirm backup
            builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.confirm_backup_title);
            builder.setMessage(R.string.confirm_backup_message);
            builder.setPositiveButton(R.string.ok, new NewDropboxBackupUploadListener(this));
            builder.setNegativeButton(R.string.cancel, new NewDropboxBackupCancelListener(this)); 
            break;
         }
         case 2 : {
            // Confirm restore of the downloaded backup
            builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.confirm_restore_title);
            builder.setMessage(getString(R.string.dropbox_backup_date) + " " + lastBackupDate + "\n\n" + getString(R.string.confirm_restore));
            builder.setPositiveButton(R.string.restore, new NewDropboxBackupRestoreListener(this));
            builder.setNegativeButton(R.string.cancel, new NewDropboxBackupDismissListener(this));     
            break;
         }
         case 9 : {
            // Confirm proceeding
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.confirm_proceed);
            builder.setPositiveButton(R.string.ok, new NewDropboxBackupDownloadListener(this));
            // A null listener just closes the dialog.
            builder.setNegativeButton(R.string.cancel, null); 
            break;
         }
         case 6: {
            // Show error
            builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage);
            builder.setPositiveButton(R.string.ok, null);
            break;
         }                         
         default:
            return super.onCreateDialog(id);
      }
      
      dialog = builder.create();
      return dialog;
   }
   
   public String getDatabasePath()
   {
      // Opens the store only long enough to read its file path, then closes it again.
      SQLiteDatabase db = passwordStore.getReadableDatabase();
      String path = db.getPath();
      db.close();
      return path;
   }
   
   
   @Override
   protected void onDestroy()
   {
      if (interstitialAd != null && interstitialAd.isLoaded()) {
          interstitialAd.show();
      }

      super.onDestroy();
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == android.R.id.home) {    
          finish();
          return true;
      }
      return super.onOptionsItemSelected(item);
   }
   
   public void prepareTempDir()
   {
      Environment.getExternalStorageState();
      File storageDir = getCacheDir();

      // Create a temp directory for restoring database
      File tempDirFile = new File(storageDir.getAbsolutePath() + "/temp_dropbox");
      
      // Any earlier download is deleted, so a stale file cannot be restored, leaving an empty
      // folder under the app's cache directory each time the views are set up.
      if(tempDirFile.exists())
         FileUtils.deleteDirectory(tempDirFile.getAbsolutePath());
      
      tempDirFile.mkdir();
      tempDir = tempDirFile.getAbsolutePath();
   }
   
   @Override
   protected void onResume() {
       // Post authentication
       String accessToken = com.dropbox.core.android.Auth.getOAuth2Token();
       // A non-empty value means the user has just come back from the OAuth flow with a token,
       // which is saved so later visits take the stored-token branch.
       if(!TextUtils.isEmpty(accessToken)) {
           // Store the token locally
           setPref("ACCESS_TOKEN", accessToken);
           initClient(accessToken);
           refreshUserName();

           backupButton.setEnabled(true);
           restoreButton.setEnabled(true);
       }
       else {
           // Existing session
          String token = getPref("ACCESS_TOKEN");
          // With no token at all, both actions stay disabled until the user logs in.
          if(!TextUtils.isEmpty(token)) {
             initClient(token);
             refreshUserName();
          }
          else {
             backupButton.setEnabled(false);
             restoreButton.setEnabled(false);
          }
       }
       
       super.onResume();
   }
   
   /**
    * Must be created on the UI thread, because the constructor shows a progress dialog that the
    * user cannot cancel.
    */
   class UploadTask extends AsyncTask<Void, String, Boolean> {

      private final com.dropbox.core.v2.DbxClientV2 client;
      private File localFile;
      private String remoteFolder;
      private final ProgressDialog progressDialog;
      private String errorMessage;

      public UploadTask(com.dropbox.core.v2.DbxClientV2 client, String remPath, File file) {
          this.client = client;
          this.remoteFolder = remPath;
          this.localFile = file;

          // Show a progress dialog while the user awaits.
          progressDialog = new ProgressDialog(NewDropboxBackupActivity.this);
          progressDialog.setCancelable(false);
          progressDialog.setMessage(getString(R.string.dropbox_progress));
          progressDialog.show();
      }

      @Override
      protected Boolean doInBackground(Void... params) {
          if (localFile == null)
             return false;

          String remotePath = remoteFolder + "/" + localFile.getName();
          
          // Delete the previous backup before uploading
          try {
             // Errors while deleting the old copy, including when none exists, are only logged,
             // and the upload goes ahead.
             client.files().delete(remotePath);
          }
          catch (com.dropbox.core.v2.files.DeleteErrorException dne) {
             dne.printStackTrace();
          } catch (com.dropbox.core.DbxException e) {
            e.printStackTrace();
          } catch (Exception e) {
             e.printStackTrace();
          }
          
          try (FileInputStream in = new FileInputStream(localFile)) {
             UploadBuilder up = client.files().uploadBuilder(remotePath);
             // OVERWRITE also replaces the remote file when the delete above failed.
             up.withMode(WriteMode.OVERWRITE);
             up.uploadAndFinish(in);
          }
          catch (com.dropbox.core.DbxException | IOException e) {
             errorMessage = e.getMessage();
             return false;
          }                
          
          return true;
      }

      @Override
      protected void onProgressUpdate(String... values) {
         super.onProgressUpdate(values);
         
         String filename = values[0];
         if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("Uploading attachments: " + filename);
         }
      }
      
      @Override
      protected void onPostExecute(Boolean result) {
          if (progressDialog != null && progressDialog.isShowing()) {
             progressDialog.dismiss();
          }
          
          // Only a successful upload records LAST_BACKUP, the current time in milliseconds, in the
          // preferences.
          if (result) {
             SharedPreferences prefs = getSharedPreferences("db_preferences", MODE_PRIVATE);
             SharedPreferences.Editor editor = prefs.edit();
             editor.putLong("LAST_BACKUP", System.currentTimeMillis());
             editor.commit();
             
             Toast.makeText(NewDropboxBackupActivity.this, "Success", Toast.LENGTH_SHORT).show();
          } else {
              Toast.makeText(NewDropboxBackupActivity.this, "Fail: " + errorMessage, Toast.LENGTH_SHORT).show();
          }

      }
  }
   
   /**
    * Returns a dialog id instead of a boolean: 2 when the backup was saved and validated, and 6
    * when it was missing, failed to download or failed validation, with the outer errorMessage set
    * for dialog 6.
    */
   public class DownloadTask extends AsyncTask<Void, String, Integer> {

      private final com.dropbox.core.v2.DbxClientV2 client;
      private ProgressDialog progressDialog;
      private String backupName;
      private String destDir;
      private String errorMessage;

      public DownloadTask(com.dropbox.core.v2.DbxClientV2 client, String path, String dir) {
          this.client = client;
          this.backupName = path;
          this.destDir = dir;
          progressDialog = new ProgressDialog(NewDropboxBackupActivity.this);
          progressDialog.setMessage(getString(R.string.download_progress));
          progressDialog.show();
      }
      
      @Override
      protected Integer doInBackground(Void... params) {
         
         try {
            // List the files in the folder and find the db
            File targetFile = null;
            
            // Lists only the root of the app folder and matches the name exactly, case included.
            List<Metadata> files = client.files().listFolder("").getEntries();
            Metadata matchFile = null;
            for(Metadata f : files) {
               if(backupName.equals(f.getName())) {
                  matchFile = f;
                  break;
               }
            }
            
            if(matchFile != null) {
               targetFile = new File(destDir,  backupName);              
               try (FileOutputStream out = new FileOutputStream(targetFile)) {
                  // Writes the download straight into the temp file, found by the entry's
                  // lower-case path; try-with-resources closes the stream.
                  client.files().download(matchFile.getPathLower()).download(out);
               }
            }
            else {
               NewDropboxBackupActivity.this.errorMessage = "Backup not found";
               return 6;
            }

            // Validation also fills lastBackupDate, which dialog 2 shows right after this task
            // returns 2.
            if(!isValidBackup(destDir + "/" + backupName)) {
               NewDropboxBackupActivity.this.errorMessage = getString(R.string.backup_corrupt);
               return 6;
            }
         }
         catch (com.dropbox.core.DbxException e) {
            errorMessage = e.getMessage();
            NewDropboxBackupActivity.this.errorMessage = errorMessage;
            return 6;
         }
         catch (IOException e) {
            errorMessage = e.getMessage();
            NewDropboxBackupActivity.this.errorMessage = errorMessage;
            return 6;                   
         }                
          
         // Ask the user to confirm the restore
         return 2;
      }

      @Override
      protected void onProgressUpdate(String... values) {
         super.onProgressUpdate(values);
         
         String filename = values[0];
         if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(filename);
         }
      }
      
      @Override
      protected void onPostExecute(Integer result) {
          if (progressDialog != null && progressDialog.isShowing()) {
             progressDialog.dismiss();
          }
          
          // Removing first forces onCreateDialog to rebuild the dialog, so it shows this run's
          // date or error rather than a cached one.
          removeDialog(result);
          showDialog(result);

      }
  }
     
   /**
    * Looks up the account's display name for the authorize button; a failed lookup leaves the
    * button text unchanged.
    */
   class AccountInfoTask extends AsyncTask<Void, Void, com.dropbox.core.v2.users.FullAccount> {

      private final com.dropbox.core.v2.DbxClientV2 client;
      private Exception error;

      AccountInfoTask(com.dropbox.core.v2.DbxClientV2 client) {
          this.client = client;
      }

      @Override
      protected com.dropbox.core.v2.users.FullAccount doInBackground(Void... params) {
          try {
            return client.users().getCurrentAccount();
         } catch (com.dropbox.core.DbxException e) {
            error = e;
         }            
         return null;
      }

      @Override
      protected void onPostExecute(com.dropbox.core.v2.users.FullAccount result) {
          super.onPostExecute(result);
          if (result == null) {
             return;
          }
          String valStr = result.getName().getDisplayName();
          authorizeButton.setText(valStr + " - " + getString(R.string.logout));
          
          // Cached so refreshUserName can skip this network call next time.
          setPref("USER_NAME", valStr);
      }
  }
}
