/*
 * Stand-in for the device's AndroidKeyStore JCA provider: an in-memory key store that lives until
 * the process ends. It makes EC key pairs (KeyPairGenerator "EC") and AES keys (KeyGenerator
 * "AES") from a KeyGenParameterSpec, answers KeyInfo for AES keys (SecretKeyFactory "AES"), and
 * reports every key as software-backed; a StrongBox-backed spec fails, as on a device without
 * one. The key material itself comes from the JDK's providers, which also sign and encrypt.
 */
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.ProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public final class AndroidKeyStoreProvider extends Provider {
  private static final Map<String, Object> ENTRIES = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android key store");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyPairGenerator.EC", EcGenerator.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
    put("SecretKeyFactory.AES", AesFactory.class.getName());
  }

  /** Registers the provider once, as the device does at boot. */
  public static void install() {
    if (Security.getProvider("AndroidKeyStore") == null) {
      Security.addProvider(new AndroidKeyStoreProvider());
    }
  }

  private static KeyGenParameterSpec checkSpec(AlgorithmParameterSpec params)
      throws InvalidAlgorithmParameterException {
    if (!(params instanceof KeyGenParameterSpec)) {
      throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
    }
    return (KeyGenParameterSpec) params;
  }

  private static void refuseStrongBox(KeyGenParameterSpec spec) {
    // Every StrongBox-backed spec fails here, whereas on a device that has StrongBox the Android
    // key store makes the key.
    if (spec.isStrongBoxBacked()) {
      throw new StrongBoxUnavailableException("No StrongBox on this device");
    }
  }

  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) {
      Object entry = ENTRIES.get(alias);
      return entry instanceof KeyPair ? ((KeyPair) entry).getPrivate() : (Key) entry;
    }

    @Override public Certificate engineGetCertificate(String alias) {
      Object entry = ENTRIES.get(alias);
      return entry instanceof KeyPair ? new KeyCertificate(((KeyPair) entry).getPublic()) : null;
    }

    @Override public boolean engineContainsAlias(String alias) {
      return ENTRIES.containsKey(alias);
    }

    @Override public void engineDeleteEntry(String alias) {
      ENTRIES.remove(alias);
    }

    @Override public Enumeration<String> engineAliases() {
      return Collections.enumeration(ENTRIES.keySet());
    }

    @Override public int engineSize() {
      return ENTRIES.size();
    }

    @Override public boolean engineIsKeyEntry(String alias) {
      return ENTRIES.containsKey(alias);
    }

    @Override public boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override public void engineLoad(InputStream stream, char[] password) {}

    @Override public Certificate[] engineGetCertificateChain(String alias) {
      Certificate certificate = engineGetCertificate(alias);
      return certificate == null ? null : new Certificate[] {certificate};
    }

    /**
     * Creation dates are not kept in this stub, so this throws, unlike the Android key store,
     * which returns when the entry was made.
     */
    @Override public Date engineGetCreationDate(String alias) {
      throw new UnsupportedOperationException();
    }

    /**
     * Importing keys or certificates is refused here, while the Android key store accepts imported
     * entries.
     */
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override public String engineGetCertificateAlias(Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException();
    }
  }

  /** The certificate of a key pair, carrying only its public key. */
  static final class KeyCertificate extends Certificate {
    private final PublicKey publicKey;

    KeyCertificate(PublicKey publicKey) {
      super("X.509");
      this.publicKey = publicKey;
    }

    @Override public PublicKey getPublicKey() {
      return publicKey;
    }

    /**
     * This certificate has no encoding and cannot be verified, unlike the self-signed X.509
     * certificate that the Android key store returns for a generated key pair; callers can read
     * only its public key.
     */
    @Override public byte[] getEncoded() {
      throw new UnsupportedOperationException();
    }

    @Override public void verify(PublicKey key) {
      throw new UnsupportedOperationException();
    }

    @Override public void verify(PublicKey key, String sigProvider) {
      throw new UnsupportedOperationException();
    }

    @Override public String toString() {
      return "KeyCertificate(" + publicKey.getAlgorithm() + ")";
    }
  }

  public static final class EcGenerator extends KeyPairGeneratorSpi {
    private KeyGenParameterSpec spec;

    @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException {
      spec = checkSpec(params);
    }

    @Override public void initialize(int keysize, SecureRandom random) {
      throw new UnsupportedOperationException("KeyGenParameterSpec required");
    }

    @Override public KeyPair generateKeyPair() {
      refuseStrongBox(spec);
      try {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
        generator.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        ENTRIES.put(spec.getKeystoreAlias(), pair);
        return pair;
      } catch (GeneralSecurityException e) {
        throw new ProviderException(e);
      }
    }
  }

  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;

    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException {
      spec = checkSpec(params);
    }

    @Override protected void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("KeyGenParameterSpec required");
    }

    @Override protected void engineInit(int keysize, SecureRandom random) {
      throw new UnsupportedOperationException("KeyGenParameterSpec required");
    }

    @Override protected SecretKey engineGenerateKey() {
      refuseStrongBox(spec);
      try {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256);
        SecretKey key = generator.generateKey();
        ENTRIES.put(spec.getKeystoreAlias(), key);
        return key;
      } catch (GeneralSecurityException e) {
        throw new ProviderException(e);
      }
    }
  }

  public static final class AesFactory extends SecretKeyFactorySpi {
    @Override protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec)
        throws InvalidKeySpecException {
      if (keySpec != KeyInfo.class) {
        throw new InvalidKeySpecException("Only KeyInfo is available");
      }
      String alias = null;
      for (Map.Entry<String, Object> entry : ENTRIES.entrySet()) {
        if (entry.getValue() == key) {
          alias = entry.getKey();
        }
      }
      if (alias == null) {
        throw new InvalidKeySpecException("Key is not in the AndroidKeyStore");
      }
      // Keys made here come from the JDK and export their bytes, so the size can be read from
      // them; keys held in the Android key store return null from getEncoded.
      int bits = key.getEncoded().length * 8;
      // The KeyInfo here always reports software level and encrypt and decrypt purposes, whatever
      // the spec asked for, unlike the Android key store, which reports the key's actual
      // properties.
      return new KeyInfo(alias, false, KeyProperties.ORIGIN_GENERATED, bits, null, null, null,
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT, new String[0],
          new String[0], new String[0], new String[0], false, 0, 0, false, false, false, false,
          false, false, KeyProperties.SECURITY_LEVEL_SOFTWARE, -1);
    }

    @Override protected SecretKey engineGenerateSecret(KeySpec keySpec) {
      throw new UnsupportedOperationException();
    }

    @Override protected SecretKey engineTranslateKey(SecretKey key) {
      throw new UnsupportedOperationException();
    }
  }
}
