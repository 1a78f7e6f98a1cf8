/*
 * Unlocks the app with a fingerprint or biometric check and calls the subclass's onAuthenticated
 * when the check succeeds. initAuthentication picks the path by SDK level. API 23 to 27 goes
 * through showRegularFingerprint and showFingerprintPrompt, which create an AES key in the Android
 * keystore that needs user authentication, initialise a CBC/PKCS7 cipher with it and start a
 * FingerprintManager scan. API 28 and up shows a BiometricPrompt. The PIN listeners write
 * "use_pin" into prefs and switch between the two paths, so initAuthentication must run before
 * either listener fires.
 */
package com.dv.database;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dv.pv.activity.BaseActivity;
import com.gs.saveit.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public abstract class AuthenticationActivity extends BaseActivity {
    /**
     * Shown or hidden by showFingerprintPrompt; showRegularFingerprint assigns the message
     * TextView here before that method reads it.
     */
    View promptView;
    /**
     * Assigned only in initAuthentication; DisablePinClickListener and EnablePinDialogListener
     * write through it, so they need initAuthentication to have run first.
     */
    SharedPreferences prefs;
    /**
     * Set by initKeyStore and loaded again by initCipher, so initKeyStore has to run first.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Replaced on every startFingerprintAuth call; onDestroy cancels whichever one is current.
     */
    private CancellationSignal cancelSignal;
    /**
     * Assigned by isFingerprintAvailable only after the support, SDK and permission checks pass.
     */
    FingerprintManager fingerprintManager;

    @TargetApi(23)
    private boolean isFingerprintAvailable() {
        // Short-circuit order matters: the overridable support hook comes first, then the SDK
        // check, then the USE_FINGERPRINT permission. The system service is fetched only after all
        // of them pass.
        if (!isFingerprintSupported() || Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        fingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
        // Needs both a sensor and at least one enrolled finger; a sensor with nothing enrolled
        // gives false.
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    private void showFingerprintPrompt() {
        // The && chain runs initKeyStore before initCipher, which depends on the keyStore field it
        // sets. If any step returns false, the prompt is hidden and no scan starts.
        if (isFingerprintAvailable() && initKeyStore() && initCipher()) {
            promptView.setVisibility(View.VISIBLE);
            startFingerprintAuth(fingerprintManager, cryptoObject);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    /**
     * Below API 28 this only logs. On newer devices it builds a prompt whose negative button hands
     * off to EnablePinDialogListener, and whose successful result reaches onAuthenticated through
     * BiometricAuthCallback.
     */
    final void showBiometricPrompt() {
        String message = "not showing biometric prompt...";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setSubtitle(getString(R.string.unlock_subtitle))
                    .setDescription(getString(R.string.unlock_desc))
                    .setNegativeButton(getString(R.string.use_pin), getMainExecutor(), new EnablePinDialogListener(this))
                    .build();

            // A fresh signal on each call; cancelling it is logged by CancelSignalListener.
            CancellationSignal signal = createCancelSignal();

            BiometricPrompt.AuthenticationCallback callback = createAuthCallback();

            prompt.authenticate(signal, getMainExecutor(), callback);

            message = "showing biometric prompt...";
        }
        FileUtils.log(message);
    }


    private BiometricPrompt.AuthenticationCallback createAuthCallback() {
        return new BiometricAuthCallback(this);
    }

    private CancellationSignal createCancelSignal() {
        CancellationSignal signal = new CancellationSignal();
        signal.setOnCancelListener(new CancelSignalListener(this));
        return signal;
    }

    public void startFingerprintAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // Created before the permission check, so onDestroy has a signal to cancel even when the
        // scan never starts.
        cancelSignal = new CancellationSignal();

        //noinspection MissingPermission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Flags are 0 and the Handler is null, so the callbacks arrive on the main looper.
            // Success goes to onAuthenticated through FingerprintAuthCallback.
            fingerprintManager.authenticate(cryptoObject, cancelSignal, 0, new FingerprintAuthCallback(this), null);
        }
    }


    /**
     * Called by both the fingerprint and the biometric callback after a successful check.
     */
    public abstract void onAuthenticated();

    @Override
    protected void onDestroy() {
        // Stops a fingerprint scan still listening when the screen goes away.
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds an AES/CBC/PKCS7 cipher, loads the key stored under "example_key" and initialises the
     * cipher for encryption. Returns false below API 23 or when the key was permanently
     * invalidated. Any other keystore or cipher failure is rethrown unchecked.
     */
    public boolean initCipher() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException |
                    NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get Cipher", e);
            }

            try {
                // The Android keystore must be loaded before getKey can read entries from it.
                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey("example_key",
                        null);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } catch (KeyPermanentlyInvalidatedException e) {
                return false;
            } catch (KeyStoreException | CertificateException
                    | UnrecoverableKeyException | IOException
                    | NoSuchAlgorithmException | InvalidKeyException e) {
                throw new RuntimeException("Failed to init Cipher", e);
            }
        } else {
            return false;
        }
    }

    /**
     * Each call generates a new AES key under the "example_key" alias. Returns false if the
     * keystore or generator could not be obtained, or if loading or generation threw one of the
     * caught exceptions.
     */
    protected boolean initKeyStore() {
        boolean created;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            created = true;
        } catch (Exception e) {
            e.printStackTrace();
            created = false;
        }

        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException |
                NoSuchProviderException e) {
            created = false;
        }

        try {
            keyStore.load(null);

            // KeyGenParameterSpec exists only from API 23, so the init step is skipped below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(new
                        KeyGenParameterSpec.Builder("example_key",
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException e) {
            return false;
        }

        return created;
    }

    /**
     * Hook that subclasses can override to turn off the API 23 to 27 fingerprint path; here it
     * returns true.
     */
    boolean isFingerprintSupported() {
        return true;
    }

    /**
     * Entry point for subclasses. Example: on API 26 it calls showRegularFingerprint. On API 30
     * with an enrolled finger it shows an underlined "use biometric" link and opens the prompt.
     * Below API 23 it only loads prefs.
     */
    public void initAuthentication() {
        FileUtils.log("init");
        prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);

        int sdk = Build.VERSION.SDK_INT;

        if (sdk < Build.VERSION_CODES.P && sdk >= Build.VERSION_CODES.M) {
            showRegularFingerprint();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final TextView view = findViewById(R.id.message);

            if (FingerprintSupport.isHardwareDetected(this)) {
                if (FingerprintSupport.hasEnrolledFingerprints(this)) {

                    // Tapping the link stores use_pin as false and reopens the biometric prompt.
                    view.setText(Html.fromHtml("<u>" + getString(R.string.use_biometric) + "</u>"));
                    view.setOnClickListener(new DisablePinClickListener(this));

                    showBiometricPrompt();
                } else {
                    // Device doesn't have fingerprint configured
                    view.setText(R.string.no_fingerprint);
                }
            }
        }
    }

    /**
     * Also reached from the biometric prompt's PIN button; on API 28 and up it logs and returns
     * without changing the view.
     */
    void showRegularFingerprint() {
        TextView view = this.findViewById(R.id.message);
        int sdk;

        FileUtils.log("regular fingerprint");

        sdk = Build.VERSION.SDK_INT;

        if (sdk >= Build.VERSION_CODES.P) {
            return;
        }

        if (sdk >= Build.VERSION_CODES.M) {
            if (FingerprintSupport.isHardwareDetected(this)) {
                if (FingerprintSupport.hasEnrolledFingerprints(this)) {
                    view.setText(R.string.place_finger);
                    // promptView must be assigned before showFingerprintPrompt reads it.
                    promptView = view;
                    showFingerprintPrompt();
                } else {
                    // This happens when no fingers are registered.
                    view.setText(R.string.no_fingerprint);
                }
            }
        } else {
            // Below API 23 there is no fingerprint path, so the message is cleared.
            view.setText("");
        }
    }

    /**
     * Handles FingerprintManager results for the enclosing activity. Errors and failed attempts
     * are ignored, so the scan's own state decides what happens next. Help text is shown as a
     * short toast, and success calls onAuthenticated.
     */
    public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
        private Context context;

        public FingerprintAuthCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Toast.makeText(context,
                    "Authentication help:\n" + helpString,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAuthenticationFailed() {
        }

        @TargetApi(23)
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            onAuthenticated();
        }
    }
}
