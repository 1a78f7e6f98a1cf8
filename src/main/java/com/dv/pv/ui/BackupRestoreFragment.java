/*
 * Lets the user copy the app's database and icon folder to a PasswordVault_backup folder on
 * external storage and copy them back. refreshState reads the storage state and the backup file,
 * fills the status views and enables or disables the two buttons. It runs when the view is built
 * and again when BackupSuccessListener handles OK on the success dialog. RestoreConfirmListener
 * calls performRestore through the restore dialog's weak reference. readBackupInfo opens a backup
 * read-only to check it and also stores that backup's icon folder name and formatted date in
 * fields that the status text and restore use.
 */
package com.dv.pv.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dv.database.FileUtils;
import com.dv.pv.activity.RecordsListActivity;
import com.dv.pv.activity.BaseActivity;
import com.gs.saveit.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

public class BackupRestoreFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.backuprestore, null);
		
		externalMediaStatus = (TextView) view.findViewById(R.id.external_media_status);
		backupStatus = (TextView) view.findViewById(R.id.backup_status);
		
		backupDate = (TextView) view.findViewById(R.id.backup_date);
		backupButton = (Button) view.findViewById(R.id.backup_to_sdcard);
		backupButton.setOnClickListener(new LocalBackupClickListener(this));
		
		restoreButton = (Button) view.findViewById(R.id.restore_from_sdcard);
		restoreButton.setOnClickListener(new LocalRestoreClickListener(this));
		
		// refreshState writes to the views and buttons looked up above, so it has to run after
		// them.
		refreshState();
		
		return view;
	}
	
	public static class BackupConfirmDialog extends DialogFragment {
		
		WeakReference<BackupRestoreFragment> fragment;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.backup_confirm_title)
				.setMessage(R.string.backup_confirm)
				.setPositiveButton(R.string.yes, new BackupConfirmListener(this))
				.setNegativeButton(R.string.no, null)
				.create();
		}
	}

	public static class BackupSuccessDialog extends DialogFragment {
		
		/**
		 * performBackup sets this before show(); BackupSuccessListener dereferences it on OK to
		 * refresh the status.
		 */
		WeakReference<BackupRestoreFragment> fragment;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.backup_successful)
				.setPositiveButton(R.string.ok, new BackupSuccessListener(this))
				.create();
		}
	}
	
	public static class RestoreConfirmDialog extends DialogFragment {
		
		/**
		 * RestoreConfirmListener reads this and calls performRestore on the referenced fragment
		 * when Restore is pressed.
		 */
		WeakReference<BackupRestoreFragment> fragment;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.confirm_restore_title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.confirm_restore)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.restore, new RestoreConfirmListener(this))
				.create();
		}
	}
	
	private Button backupButton;
	Button restoreButton;
	TextView backupStatus;
	TextView externalMediaStatus;
	TextView backupDate;
	
	/**
	 * Registered against the host activity in onCreate and unregistered in onDestroy, so the two
	 * calls stay paired.
	 */
	private BroadcastReceiver mediaReceiver;
	/**
	 * Written by readBackupInfo from the backup's userinfo row; performRestore uses the default
	 * icon directory's name when it is null.
	 */
	private String backupImageFolder;
	/**
	 * Formatted lastbackup time of the backup most recently read by readBackupInfo, shown by
	 * refreshState.
	 */
	private String lastBackupDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerMediaReceiver();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mediaReceiver);
		super.onDestroy();
	}
	
	final void refreshState() {
		
		File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				"PasswordVault_backup");
		
		File dbFile = new File(RecordsListActivity.database.getReadableDatabase().getPath());
		// The backup file has the live database's file name inside PasswordVault_backup, the same
		// path that performBackup writes and performRestore reads.
		File backupFile = new File(backupDir, dbFile.getName());
		
		// Readable covers read-write and read-only mounts, while mounted means read-write only. A
		// read-only card can therefore still show an existing backup and allow restoring it, but
		// backup stays disabled.
		boolean readable = isExternalStorageReadable();
		String statusText = getString(R.string.backup_folder) + " " + backupDir.getAbsolutePath();
		
		if (readable) {
			if (backupFile.exists()) {
				// A successful read also refreshes lastBackupDate, which is used on the next line.
				if (readBackupInfo(backupFile.getAbsolutePath())) {
					setStatus(statusText, getString(R.string.backed_on) + " " + lastBackupDate);
					restoreButton.setEnabled(true);
				}
				else {
					restoreButton.setEnabled(false);
					setStatus(statusText, getString(R.string.backup_corrupt));
				}
			}
			else {
				restoreButton.setEnabled(false);
				setStatus(statusText, getString(R.string.backup_not_found));
			}
		}
		else {
			restoreButton.setEnabled(false);
			backupButton.setEnabled(false);
			setStatus(statusText, getString(R.string.sdcard_not_accessible));
		}
		
		// This decides the backup button independently of the block above. Example: a read-only
		// mount gives readable true and mounted false, so backup is disabled and
		// externalMediaStatus is shown.
		if (isExternalStorageMounted()) {
			externalMediaStatus.setVisibility(View.GONE);
			backupButton.setEnabled(true);
		}
		else {
			backupButton.setEnabled(false);
			// When storage is not readable at all, the sdcard_not_accessible status already
			// explains it, so the warning's visibility is left unchanged.
			if (readable) externalMediaStatus.setVisibility(View.VISIBLE);
		}
	}

	private void setStatus(final String statusText, final String textDate) {
		backupStatus.setText(statusText);
		backupDate.setText(textDate);
	}

	private boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}

	private boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void registerMediaReceiver() {
		mediaReceiver = new MediaStateReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry the mount point as a file: URI, so without this data scheme the
		// filter would match none of them.
		filter.addDataScheme("file");
		getActivity().registerReceiver(mediaReceiver, filter);
	}
	
	final void performBackup() {
		try {
			File iconsDir;
			// A null iconsPath means the icons live in the app-private custom_icons directory,
			// which getDir creates if it is absent.
			if (RecordsListActivity.database.userInfo.iconsPath == null) {
				iconsDir = getActivity().getDir("custom_icons", Context.MODE_PRIVATE);
			}
			else {
				iconsDir = new File(RecordsListActivity.database.userInfo.iconsPath);
			}
			// This runs before the database file is copied; performRestore later reads the folder
			// name back from the backup's userinfo row.
			RecordsListActivity.database.saveBackupInfo(getActivity(), iconsDir.getName());
			File dbFile = new File(RecordsListActivity.database.getReadableDatabase().getPath());
			File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
					"PasswordVault_backup");
			
			if (!backupDir.exists()) backupDir.mkdir();
			FileUtils.createDirectory(backupDir.getAbsolutePath());
			
			FileUtils.copyFile(RecordsListActivity.database.getReadableDatabase().getPath(),
					backupDir.getAbsolutePath() + File.separator + dbFile.getName());
			
			// Icons go into a backup subfolder with the same name as iconsDir, matching the name
			// saved above.
			if (iconsDir.exists()) {
				FileUtils.copyDirectory(iconsDir.getAbsolutePath(),
						new File(backupDir.getAbsolutePath(), iconsDir.getName()).getAbsolutePath());
			}
			// The success dialog gets a weak reference so that its OK button can refresh this
			// fragment's status.
			BackupSuccessDialog d = new BackupSuccessDialog();
			d.fragment = new WeakReference<BackupRestoreFragment>(this);
			d.show(getFragmentManager(), "");
		}
		catch (IOException e) {
			e.printStackTrace();
			ErrorDialog d = new ErrorDialog();
			d.message = getString(R.string.backup_error);
			d.show(getFragmentManager(), "");
		}
	}
	
	public static class ErrorDialog extends DialogFragment {
		
		/**
		 * The caller sets this field directly before show(), and the dialog displays whatever it
		 * holds.
		 */
		String message;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.create();
		}
	}
	
	final void performRestore() {
		
		File dbFile = new File(RecordsListActivity.database.getReadableDatabase().getPath());
		File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				"PasswordVault_backup");
		File defaultIconsDir = getActivity().getDir("custom_icons", Context.MODE_PRIVATE);
		
		// The backup must open and contain the cards, types and userinfo tables; this call also
		// loads backupImageFolder from it.
		if (readBackupInfo(backupDir.getAbsolutePath() + File.separator + dbFile.getName())) {
			
			if (backupImageFolder == null) backupImageFolder = defaultIconsDir.getName();
			
			try {
				// This overwrites the live database file with the backup. A failed copy is only
				// logged, and restore goes on to the icons.
				FileUtils.copyFile(backupDir.getAbsolutePath() + File.separator + dbFile.getName(),
						dbFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				File backupIconsDir = new File(backupDir, backupImageFolder);
				// A stored folder name that resolves outside backupDir, for example by climbing
				// out with .., is refused before anything in the icon directory is cleared.
				if (!isInsideDirectory(backupDir, backupIconsDir)) {
					throw new IOException("Image folder is not inside the backup folder: " + backupImageFolder);
				}
				// Icons always go into the app-private directory, whatever folder the backup used.
				// It is emptied first so that icons absent from the backup do not stay behind.
				FileUtils.clearDirectory(defaultIconsDir.getAbsolutePath());
				if (!defaultIconsDir.exists()) defaultIconsDir.mkdirs();
				FileUtils.copyDirectory(backupDir.getAbsolutePath() + File.separator + backupImageFolder,
						defaultIconsDir.getAbsolutePath());
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			// This is sent whenever the backup passed readBackupInfo, regardless of how the two
			// copy steps ended.
			getActivity().sendBroadcast(new Intent(BaseActivity.QUIT_ACTION));
		}
		else {
			// A backup that fails readBackupInfo leaves the database and icons untouched and only
			// shows backup_error.
			ErrorDialog d = new ErrorDialog();
			d.message = getString(R.string.backup_error);
			d.show(getActivity().getSupportFragmentManager(), "");
		}
	}
	
	private static boolean isInsideDirectory(File base, File child) throws IOException {
		// Canonical paths resolve .. and symbolic links, so the check compares real locations.
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling with the same prefix from passing. Base
		// /sdcard/PasswordVault_backup becomes /sdcard/PasswordVault_backup/, so
		// /sdcard/PasswordVault_backup2/x fails and /sdcard/PasswordVault_backup/icons passes;
		// base itself, reached as ".", fails.
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		return child.getCanonicalPath().startsWith(basePath);
	}
	
	private boolean readBackupInfo(String file) {
		
		// Any exception, such as a file that won't open or a missing table or column, leaves
		// success false.
		boolean success = false;
		try {
			SQLiteDatabase source = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
		    
		    if (source.isOpen()) {
		    	// querying the tables checks that the backup is a usable database
		    	source.rawQuery("select * from cards", null).close();
		    	source.rawQuery("select * from types", null).close();
		    	
		    	Cursor cursor = source.rawQuery("select * from userinfo", null);
		    	// With no userinfo row the fields keep their earlier values, and the backup still
		    	// counts as valid.
		    	if (cursor.moveToFirst()) {
		    		backupImageFolder = cursor.getString(cursor.getColumnIndexOrThrow("backupimagefolder"));
		    		// The stored value is read as milliseconds since the epoch and formatted in
		    		// the device's default locale and time zone.
		    		long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("lastbackup"));
		    		Date d = new Date(timestamp);
		    		lastBackupDate = DateFormat.getDateTimeInstance().format(d);
		    	}
		    	cursor.close();
		    	source.close();
		    	success = true;
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
}
