package com.dv.pv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import com.gs.saveit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.dv.database.FileUtils;
import com.dv.database.IconEntry;

/**
 * Backs up the app database and custom icons to Dropbox and restores them. Dialog ids: 10 confirms
 * a backup, 9 confirms a download, 2 confirms a restore and shows the backup date, 6 shows
 * errorMessage.
 */
public class DropboxBackupActivity extends BaseActivity implements View.OnClickListener {

	Button backupButton, restoreButton, authorizeButton;
	DropboxAPI<AndroidAuthSession> dropboxClient;
	String errorMessage;
    public static final Session.AccessType accessType = Session.AccessType.APP_FOLDER;
    
    private String tempDir = "";
	String backupDate = "";
    
    /**
     * With a stored key and secret the session is built with that token pair, otherwise without
     * one. Callers enable backup and restore only when isLinked() on the result returns true.
     */
    private AndroidAuthSession createSession() {
    	AppKeyPair appKeys = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET"); 
        String[] access = loadCredentials(this);
        if (access!=null) //already logged in
        {
        	AccessTokenPair accessTokenPair = new AccessTokenPair( access[0], access[1]);
            AndroidAuthSession session = new AndroidAuthSession(appKeys, accessType, accessTokenPair);
            return session;
        }
        else
        {
        	AndroidAuthSession session = new AndroidAuthSession(appKeys, accessType);
            return session;
        }
    }
    
    /**
     * Writes to the same preferences file loadCredentials reads. A null value removes that key, so
     * loadCredentials then returns null.
     */
    private void saveCredentials(String key, String secret)
    {
        SharedPreferences prefs = getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ACCESS_KEY_NAME, key);
        edit.putString(ACCESS_SECRET_NAME, secret);
        edit.commit();
    }

    /**
     * The cached user name is removed too, so updateLoginStatus fetches it again after the next
     * login.
     */
    private void clearCredentials()
    {
        SharedPreferences prefs = this.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(ACCESS_KEY_NAME);
        edit.remove(ACCESS_SECRET_NAME);
        edit.remove(USER_NAME);
        edit.commit();
    }
    private static final String DB_PREFS = "db_preferences";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private static final String USER_NAME = "USER_NAME";
    
    /**
     * Returns {key, secret} only when both are stored; otherwise returns null.
     */
    public static String[] loadCredentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        String[] ret = null;
        if (key != null && secret != null) {
            ret = new String[2];
            ret[0] = key;
            ret[1] = secret;
            return ret;
        } else {
            return null;
        }
    }
	
	
	/**
	 * Fetches the account name and caches it under USER_NAME. On failure it returns null, and the
	 * button keeps the plain logout text set by updateLoginStatus.
	 */
	public class FetchUserNameTask extends AsyncTask<Void, String, String> {
		
		@Override
		protected String doInBackground(Void... p) {

			String user = null;
			DropboxAPI.Account userInfo;
			try {
				userInfo = dropboxClient.accountInfo();
				user = userInfo.displayName;
				SharedPreferences prefs = getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
		        SharedPreferences.Editor edit = prefs.edit();
		        edit.putString(USER_NAME, userInfo.displayName);
		        edit.commit();

			} catch (DropboxException e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result))
				authorizeButton.setText(result + " - " + getString(R.string.logout));
			
			super.onPostExecute(result);
		}

		
	}

	/**
	 * The progress dialog is created and shown in the constructor, so the task must be built on
	 * the UI thread. The dialog cannot be cancelled and is dismissed only in onPostExecute.
	 */
	public class UploadBackupTask extends AsyncTask<Void, String, Boolean> {

		private final ProgressDialog progressDialog;
		private DropboxAPI<?> dropboxClient;
		private String remoteDir;
		private File localFile;
		private long fileSize;
		private String errorMessage;
		private DropboxAPI.UploadRequest uploadResult;

		public UploadBackupTask(DropboxAPI<?> dropbox, String dropboxPath, File localFile) {
			
			this.fileSize = localFile.length();
			this.dropboxClient = dropbox;
			this.remoteDir = dropboxPath;
			this.localFile = localFile;
			this.progressDialog = new ProgressDialog(DropboxBackupActivity.this);
			this.progressDialog.setCancelable(false);
			this.progressDialog.setMessage(getString(R.string.dropbox_progress));
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = false;

			// This message stays when a generic client error or a local file error is caught.
			errorMessage = "Unknown error.  Try again.";
			try {
				// The database file is opened only after saveBackupInfo returns. The upload size is
				// read again here rather than taken from fileSize, because saveBackupInfo runs
				// after the constructor.
				RecordsListActivity.database.saveBackupInfo(DropboxBackupActivity.this, getDir("custom_icons", Context.MODE_MULTI_PROCESS).getAbsolutePath());
				
				FileInputStream inputStream = new FileInputStream(localFile);
				// startUpload passes "", so the file lands at the app folder root under its own
				// name. DownloadBackupTask fetches "data_bank", and restoreBackup looks for the
				// local database file name, so both sides rely on that name.
				String path = remoteDir + localFile.getName();
				uploadResult = dropboxClient.putFileOverwriteRequest(path, inputStream, localFile.length(), null);
				
				// The result reflects only the database upload. Once ret is true, an exception in
				// the icon loop is caught and the task still reports success.
				if (uploadResult != null) {
					uploadResult.upload();
					inputStream.close();
					ret = true;
				}
				ArrayList<String> iconPaths = getCustomIconPaths();
				for (String iconPath : iconPaths) {
					File iconFile = new File(iconPath);
					if (iconFile.exists()) {
						inputStream = new FileInputStream(iconFile);
						// Icons go under /custom_icons, the folder DownloadBackupTask looks for
						// when restoring.
						path = "/custom_icons/" + iconFile.getName();
						DropboxAPI.UploadRequest iconUpload = dropboxClient.putFileOverwriteRequest(path, inputStream, iconFile.length(), null);
						if (iconUpload != null) {
							iconUpload.upload();
						}
						inputStream.close();
					}
				}
				
			} catch (DropboxUnlinkedException e) {
				// Clears the stored token, so the next visit shows the login state.
				clearCredentials();
				errorMessage = "This app wasn't authenticated properly.";
			} catch (DropboxFileSizeException e) {
				errorMessage = "This file is too big to upload";
			} catch (DropboxPartialFileException e) {
				errorMessage = "Upload canceled";
			} catch (DropboxServerException e) {
				if (e.body.userError != null)
					errorMessage = e.body.userError;
				else
					errorMessage = e.body.error;
			} catch (DropboxIOException e) {
				errorMessage = "Network error.  Try again.";
			} catch (DropboxParseException e) {
				errorMessage = "Dropbox error.  Try again.";
			} catch (DropboxException e) {
				// keeps the generic error message
			} catch (FileNotFoundException e) {
				// File not found (on local device)
			} catch (IOException e) {
				// Other file I/O error (on local device reading a local file)
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				Toast.makeText(DropboxBackupActivity.this, "Success", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DropboxBackupActivity.this, "Fail: " + errorMessage, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			String fileName = values[0];
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setMessage("Uploading attachments: " + fileName);
			}
		}
	}

	
	/**
	 * Only icon entries with a non-empty file name are included. The files may not exist, and the
	 * upload loop checks for that.
	 */
	private ArrayList<String> getCustomIconPaths() {
		File iconsDir = getDir("custom_icons", Context.MODE_PRIVATE);
		String dirPath = iconsDir.getAbsolutePath();
		ArrayList<String> paths = new ArrayList<String>();
		for (IconEntry iconEntry : RecordsListActivity.database.icons) {
			if (!TextUtils.isEmpty(iconEntry.fileName)) {
				paths.add(dirPath + "/" + iconEntry.fileName);
			}
		}
		return paths;
	}
	
	/**
	 * A cached name is shown at once. Otherwise a placeholder label is shown while
	 * FetchUserNameTask fetches and caches the name.
	 */
	private void updateLoginStatus() {
        SharedPreferences prefs = getSharedPreferences(DB_PREFS, Context.MODE_PRIVATE);
		String user = prefs.getString(USER_NAME, null);
		if (!TextUtils.isEmpty(user))
			authorizeButton.setText(user + " - " + getString(R.string.logout));
		else {
			authorizeButton.setText(R.string.logout);
			new FetchUserNameTask().execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.authorize:
	            // Logout clears both the stored token and the client session, then disables the
	            // actions that need a login.
	            if (null != dropboxClient && dropboxClient.getSession().isLinked()) {
	                // Logout
	                clearCredentials();
	                dropboxClient.getSession().unlink();
	                authorizeButton.setText(R.string.login);
	                restoreButton.setEnabled(false);
	        	    backupButton.setEnabled(false);
	            } else {
	         	   startAuthentication();
	            }
			break;
		case R.id.backup:
			showDialog(10);
			break;
		case R.id.restore:
			showDialog(9);
			break;
		}
	}

	private void startAuthentication() {
		Intent intent = new Intent(this, DropBoxAuthenticator.class);
		startActivityForResult(intent, 123);
	}
	
	/**
	 * Request 123 matches startAuthentication. resultCode is not checked, so any non-null result
	 * is treated as credentials.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 123:
			if (data != null) {
				String access_key = data.getStringExtra(ACCESS_KEY_NAME);
				String access_secret = data.getStringExtra(ACCESS_SECRET_NAME);
				saveCredentials(access_key, access_secret);

				AndroidAuthSession session = createSession();
				if (session.isLinked()) {
					dropboxClient = new DropboxAPI<AndroidAuthSession>(session);
        	        backupButton.setEnabled(true);
        	        restoreButton.setEnabled(true);
				}
				updateLoginStatus();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Managed dialogs are created once per id and reused afterwards; dialogs 2 and 6 are removed
	 * before each showing, so they read the current backupDate and errorMessage.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		switch (id) {
			case 2:
				builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.confirm_restore_title);
				builder.setMessage(getString(R.string.dropbox_backup_date) + " " + backupDate 
						+ "\n\n" + getString(R.string.confirm_restore));
				builder.setPositiveButton(R.string.restore, new DropboxBackupRestoreListener(this));
				builder.setNegativeButton(R.string.cancel, new DropboxBackupCancelListener(this));
				break;
			case 6:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(errorMessage);
				builder.setPositiveButton(R.string.ok, null);
				break;
			case 9: {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.confirm_proceed);
				builder.setPositiveButton(R.string.ok, new DropboxBackupDownloadListener(this));
				builder.setNegativeButton(R.string.cancel, null);
				break;
			}
			case 10: {
				builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.confirm_backup_title);
				builder.setMessage(getString(R.string.confirm_backup_message));
				builder.setPositiveButton(R.string.backup, new DropboxBackupUploadListener(this));
				builder.setNegativeButton(R.string.cancel, new DropboxBackupDismissListener(this));
				break;
			}
			default:
				return super.onCreateDialog(id);
		}
		
		return builder.create();
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Green);
        setContentView(R.layout.dropboxbackup);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
          case android.R.id.home:
             finish();
             break;
          default:
             break;
       }
       return super.onOptionsItemSelected(item);
    }


   public String getDatabasePath() {
      SQLiteDatabase db = RecordsListActivity.database.getReadableDatabase();
      String path = db.getPath();
      db.close();
      return path;
   }
   
   /**
    * Downloads go here, and restoreBackup reads from here. External cache is used when storage is
    * mounted, otherwise internal cache.
    */
   public void prepareTempDir() {
      File path;
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         path = getExternalCacheDir();          
      } else {
         path = getCacheDir();
      }
      File cache = new File(path.getAbsolutePath() + "/temp_dropbox");
      if (cache.exists()) {
         FileUtils.deleteDirectory(cache.getAbsolutePath());
      }
      cache.mkdir();
      tempDir = cache.getAbsolutePath();
   }

   
    void initViews() {
  	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       backupButton = (Button) findViewById(R.id.backup);
       restoreButton = (Button) findViewById(R.id.restore);
       authorizeButton = (Button) findViewById(R.id.authorize);

       authorizeButton.setOnClickListener(this);
       backupButton.setOnClickListener(this);
       restoreButton.setOnClickListener(this);
       
       AndroidAuthSession session = createSession();
		if (session.isLinked()) {
			dropboxClient = new DropboxAPI<AndroidAuthSession>(session);
			updateLoginStatus();
		} else {
			backupButton.setEnabled(false);
			restoreButton.setEnabled(false);
		}
		// tempDir stays "" until this runs, so downloads and restores depend on onCreate having
		// finished.
		prepareTempDir();
    }

	/**
	 * Returns the id of the dialog to show next: 2 to confirm the restore, 6 to show the error
	 * stored in the activity's errorMessage.
	 */
	public class DownloadBackupTask extends AsyncTask<Void, String, Integer> {

		private DropboxAPI<?> dropboxClient;
		private ProgressDialog progressDialog;
		private String localPath;
		private String remotePath;
		private String errorMessage;

		public DownloadBackupTask(DropboxAPI<?> dropbox, String remotePath, String localPath) {
			this.dropboxClient = dropbox;
			this.remotePath = remotePath;
			this.localPath = localPath;
			this.progressDialog = new ProgressDialog(DropboxBackupActivity.this);
			progressDialog.setMessage(getString(R.string.download_progress));
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			Integer ret = 0;

			try {
				DropboxAPI.DropboxInputStream input = dropboxClient.getFileStream(remotePath, "");
				if (input != null) {

					// The download is saved as tempDir/data_bank and checked as an SQLite file
					// before any icons are fetched.
					writeStreamToFile(input, localPath + "/" + remotePath);

					input.close();
					boolean ok = readBackupInfo(localPath + "/" + remotePath);
					if (ok) {
						// The root is listed first so that /custom_icons is only listed when it
						// exists.
						DropboxAPI.Entry root = dropboxClient.metadata("/", -1, null, true, null);
						boolean exists = false;
						for (DropboxAPI.Entry entry : root.contents) {
							if (entry.fileName().equals("custom_icons")) {
								exists = true;
							}
						}

						if (exists) {
							DropboxAPI.Entry dir = dropboxClient.metadata("/custom_icons", -1, null, true, null);
							File iconDir = new File(tempDir, "custom_icons");
							if (!iconDir.exists())
								iconDir.mkdirs();
							for (DropboxAPI.Entry entry : dir.contents) {
								input = dropboxClient.getFileStream(entry.path, "");
								writeStreamToFile(input, iconDir.getAbsolutePath() + "/" + entry.fileName());
								input.close();
							}
						}

						
						ret = 2;
					} else {
						// Set on the activity because dialog 6 reads the activity's field, not the
						// task's.
						DropboxBackupActivity.this.errorMessage = getString(R.string.backup_corrupt);
						ret = 6;
					}

				} else {
					DropboxBackupActivity.this.errorMessage = getString(R.string.backup_not_found);
					ret = 6;
				}

			} catch (DropboxServerException e) {
				if (e.body.userError != null)
					errorMessage = e.body.userError;
				else
					errorMessage = e.body.error;
				DropboxBackupActivity.this.errorMessage = errorMessage;
				ret = 6;
			} catch (DropboxUnlinkedException e) {
				clearCredentials();
				e.printStackTrace();
				errorMessage = "This app wasn't authenticated properly.";
				DropboxBackupActivity.this.errorMessage = errorMessage;
				ret = 6;
			} catch (DropboxException e) {
				e.printStackTrace();
				errorMessage = "Unknown error.  Try again.";
				DropboxBackupActivity.this.errorMessage = errorMessage;
				ret = 6;
			} catch (FileNotFoundException e) {
				// Local file couldn't be created
				e.printStackTrace();
				errorMessage = e.getMessage();
				DropboxBackupActivity.this.errorMessage = errorMessage;
				ret = 6;
			} catch (IOException e) {
				// Read error
				e.printStackTrace();
				errorMessage = e.getMessage();
				DropboxBackupActivity.this.errorMessage = errorMessage;
				ret = 6;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			removeDialog(result);
			showDialog(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setMessage(values[0]);
			}
		}
	} 
	final void startDownload() {
		new DownloadBackupTask(dropboxClient, "data_bank", tempDir).execute();
	}

	final void startUpload() {
		new UploadBackupTask(dropboxClient, "", new File(getDatabasePath())).execute();
	}

	/**
	 * The icon directory is emptied only once the backup is checked and its database copied; a
	 * failed copy shows its error and keeps the download.
	 */
	final void restoreBackup() {
		SQLiteDatabase db = RecordsListActivity.database.getReadableDatabase();
		File dbase = new File(db.getPath());
		
		File backupDir = new File(tempDir);
		File iconDir = getDir("custom_icons", Context.MODE_PRIVATE);
		boolean good = readBackupInfo(backupDir.getAbsolutePath() + "/" + dbase.getName());
		if (good) {
			try {
				FileUtils.copyFile(backupDir.getAbsolutePath() + "/" + dbase.getName(), dbase.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
				dismissDialog(2);
				removeDialog(6);
				showDialog(6);
				return;
			}
			FileUtils.deleteDirectory(iconDir.getAbsolutePath());
			try {
				if (!iconDir.exists())
					iconDir.mkdirs();
				FileUtils.copyDirectory(backupDir.getAbsolutePath() + "/custom_icons", iconDir.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileUtils.deleteDirectory(tempDir);
			dismissDialog(2);
			sendBroadcast(new Intent(QUIT_ACTION));
		}
	}

    /**
     * Copies the stream in 1024-byte chunks; a null stream writes nothing. Errors are only
     * printed, so a partly written file is caught later by readBackupInfo.
     */
    private void writeStreamToFile(InputStream inputStream, String filePath) {
    	if (inputStream != null) {
            try (FileOutputStream outputStream = new FileOutputStream(new File(filePath))) {
    			int read = 0;
    			byte[] bytes = new byte[1024];

    			while ((read = inputStream.read(bytes)) != -1) {
    				outputStream.write(bytes, 0, read);
    			}
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
	}

    /**
     * A file counts as valid only if it opens and has the tables cards, types and userinfo. If
     * userinfo has a row, it must have the columns backupimagefolder and lastbackup, or the call
     * returns false.
     */
    private boolean readBackupInfo(String filename) {
		boolean ok = false;
      try {
         SQLiteDatabase db = SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.OPEN_READONLY);
            
         if (db.isOpen()) {
        	Cursor cursor = db.rawQuery("select * from cards", null);
        	cursor.close();
        	cursor = db.rawQuery("select * from types", null);
        	cursor.close();
        	cursor = db.rawQuery("select * from userinfo", null);
        	if (cursor.moveToFirst()) {
        		// throws if the backup lacks this column
        		int iconFolderColumn = cursor.getColumnIndexOrThrow("backupimagefolder");
        		// lastbackup holds milliseconds since the epoch; for example, 0 formats as the
        		// start of 1970 in UTC. With an empty userinfo table, backupDate keeps its
        		// previous value.
        		long date = cursor.getLong(cursor.getColumnIndexOrThrow("lastbackup"));
        		Date backupDateTime = new Date(date);
        		backupDate = DateFormat.getDateTimeInstance().format(backupDateTime);
        	}
        	cursor.close();
            db.close();
            ok = true;
                
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return ok;
   }
}
