/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS7 padding, carrying the ciphertext as
 * Base64 text. setKey must run before encrypt or decrypt, because it builds the two Cipher objects
 * that they use. Those ciphers are shared between callers, so each use locks on its Cipher. Caught
 * errors are printed to the stack trace rather than thrown: encrypt then returns null and decrypt
 * returns an empty string.
 */
package com.dv.database;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCryptor {

  /**
   * Both ciphers use this one fixed 16-byte IV, which is one AES block, so decrypt can reverse
   * encrypt without an IV being stored next to the ciphertext.
   */
  private static final byte[] ZERO_IV = "0000000000000000".getBytes();

  private Cipher encryptor;
  private Cipher decryptor;

  public Cipher createCipher() {
    Cipher result = null;
    try {
      // Asks for the BC provider first. If that lookup throws, the same transformation is
      // requested from the default providers, and the method returns null if that also fails.
      result = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
    } catch (NoSuchAlgorithmException e) {
      try {
        result = Cipher.getInstance("AES/CBC/PKCS7Padding");
      } catch (NoSuchAlgorithmException e1) {
        e1.printStackTrace();
      } catch (NoSuchPaddingException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
    } catch (NoSuchProviderException e) {
      try {
        result = Cipher.getInstance("AES/CBC/PKCS7Padding");
      } catch (NoSuchAlgorithmException e1) {
        e1.printStackTrace();
      } catch (NoSuchPaddingException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      try {
        result = Cipher.getInstance("AES/CBC/PKCS7Padding");
      } catch (NoSuchAlgorithmException e1) {
        e1.printStackTrace();
      } catch (NoSuchPaddingException e1) {
        e1.printStackTrace();
      }
      e.printStackTrace();
    }
    return result;
  }

  public void setKey(String key) {
    try {
      byte[] bytes = key.getBytes();
      // keys are padded with '0' bytes up to 16, 24 or 32 bytes, and cut at 32
      int size = bytes.length <= 16 ? 16 : bytes.length <= 24 ? 24 : 32;
      byte[] keyBytes = Arrays.copyOf(bytes, size);
      // Example: a 20-byte key gets size 24, so copyOf appends 4 zero bytes and fill turns them
      // into '0'. A 40-byte key is cut to 32 bytes, and fill's range is empty because min(40, 32)
      // is 32.
      Arrays.fill(keyBytes, Math.min(bytes.length, size), size, (byte) '0');
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

      // Each direction gets its own Cipher, and doFinal returns a Cipher to its initialized state.
      // Every encrypt or decrypt call therefore starts again from ZERO_IV.
      encryptor = createCipher();
      encryptor.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ZERO_IV));

      decryptor = createCipher();
      decryptor.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ZERO_IV));
      Log.d("DBManager", "Cryptor Provider " + decryptor.getProvider().getName());

    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    }
  }

  public String encrypt(String text) {
    if (text == null) {
      return null;
    }
    if (text.equals("")) {
      return "";
    }

    String result = null;
    try {
      // doFinal changes the shared Cipher's state, so concurrent callers must not run through it
      // at once.
      synchronized (encryptor) {
        // Uses the platform default charset; decrypt rebuilds the String with the same default.
        byte[] encryptedData = encryptor.doFinal(text.getBytes());
        result = android.util.Base64.encodeToString(encryptedData, 0);
      }
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    }
    return result;
  }

  public String decrypt(String text) {
    if (text == null) {
      return null;
    }
    if (text.equals("")) {
      return "";
    }

    // Starts as "" so that a failed decryption returns an empty string and not null.
    String result = "";
    try {
      synchronized (decryptor) {
        // A wrong key or damaged input usually ends in BadPaddingException, which is caught below.
        byte[] decryptedData = decryptor.doFinal(android.util.Base64.decode(text.getBytes(), 0));
        result = new String(decryptedData);
      }
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    }
    return result;
  }

}
