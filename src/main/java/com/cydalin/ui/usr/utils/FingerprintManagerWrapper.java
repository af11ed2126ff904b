package com.cydalin.ui.usr.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Wrapper class for {@code FingerprintManager}.
 */
@TargetApi(23)
public final class FingerprintManagerWrapper {

    /**
     * Returns false when the device has no FingerprintManager service, instead of throwing.
     */
    public static boolean hasEnrolledFingerprints(
            Context context) {
        FingerprintManager fpm = getFingerprintManager(context);
        return fpm != null && fpm.hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected(Context context) {
        final FingerprintManager fpm = getFingerprintManager(context);
        return (fpm != null) && fpm.isHardwareDetected();
    }

    /**
     * Get FingerprintManager.
     */
    private static FingerprintManager getFingerprintManager(Context context) {
        // getSystemService(Class) needs API 23. It returns null when the service is absent, and
        // every caller here checks for that.
        return context.getSystemService(FingerprintManager.class);
    }

    /**
     * cancel is typed Object so callers need no android.os.CancellationSignal reference. It must
     * be one of those or null; any other type throws ClassCastException. Without a manager nothing
     * happens and no callback ever fires.
     */
    public static void authenticate(Context context,
                                    CryptoObject crypto, int flags, Object cancel,
                                    AuthCallback callback, Handler handler) {
        FingerprintManager fpm = getFingerprintManager(context);
        if (fpm != null) {
            // The framework's argument order is crypto, cancel, flags, callback, handler, which
            // differs from this method's parameters. A null handler makes the framework use the
            // main looper.
            fpm.authenticate(toCryptoObject(crypto), (CancellationSignal) cancel, flags,
                    toAuthenticationCallback(callback), handler);
        }
    }

    /**
     * Each method maps one-to-one to the same-named FingerprintManager.AuthenticationCallback
     * method in toAuthenticationCallback.
     */
    public abstract static class AuthCallback {

        /**
         * Called when an unrecoverable error has been encountered and the operation is complete.
         * No further callbacks will be made on this object.
         */
        public abstract void onAuthenticationError(int errMsgId, CharSequence errString);

        /**
         * Called when a recoverable error has been encountered during authentication. The help
         * string is provided to give the user guidance for what went wrong, such as
         * "Sensor dirty, please clean it."
         */
        public abstract void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        /**
         * Called when a fingerprint is recognized.
         */
        public abstract void onAuthenticationSucceeded(FingerprintManagerWrapper.AuthResult result);

        /**
         * Called when a fingerprint is valid but not recognized.
         */
        public abstract void onAuthenticationFailed();
    }

    /**
     * A wrapper class for {@code FingerprintManager.AuthenticationResult}.
     */
    public static final class AuthResult {

        /**
         * Null when authentication was started without a crypto object, or when that object held
         * none of the three types.
         */
        private CryptoObject cryptoObject;

        public AuthResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        /**
         * Obtain the cryptographic object.
         */
        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }

    /**
     * A wrapper class for the crypto objects supported by FingerprintManager. Currently the
     * framework supports {@link Signature}, {@link Cipher} and {@link Mac} objects.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static class CryptoObject {

        private final Signature signature;
        private final Cipher cipher;
        private final Mac mac;

        public CryptoObject(Signature signature) {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        public CryptoObject(Cipher cipher) {
            this.signature = null;
            this.cipher = cipher;
            this.mac = null;
        }

        public CryptoObject(Mac mac) {
            this.signature = null;
            this.cipher = null;
            this.mac = mac;
        }

        /**
         * Get {@link Signature} object.
         */
        public Signature getSignature() {
            return signature;
        }

        /**
         * Get {@link Cipher} object.
         */
        public Cipher getCipher() {
            return cipher;
        }

        /**
         * Get {@link Mac} object.
         */
        public Mac getMac() {
            return mac;
        }
    }

    /**
     * Checked in the order cipher, signature, mac. Since each constructor sets only one of them,
     * at most one branch matches.
     */
    private static CryptoObject fromCryptoObject(FingerprintManager.CryptoObject crypto) {
        if (crypto == null) {
            return null;
        }
        if (crypto.getCipher() != null) {
            return new CryptoObject(crypto.getCipher());
        }
        if (crypto.getSignature() != null) {
            return new CryptoObject(crypto.getSignature());
        }
        if (crypto.getMac() != null) {
            return new CryptoObject(crypto.getMac());
        }
        return null;
    }

    /**
     * Mirror of fromCryptoObject, going into the framework type. A null or empty wrapper becomes a
     * null framework object.
     */
    private static FingerprintManager.CryptoObject toCryptoObject(CryptoObject crypto) {
        if (crypto == null) {
            return null;
        }
        if (crypto.getCipher() != null) {
            return new FingerprintManager.CryptoObject(crypto.getCipher());
        }
        if (crypto.getSignature() != null) {
            return new FingerprintManager.CryptoObject(crypto.getSignature());
        }
        if (crypto.getMac() != null) {
            return new FingerprintManager.CryptoObject(crypto.getMac());
        }
        return null;
    }

    /**
     * callback must not be null. Each framework event calls the matching method directly, on the
     * thread the framework uses.
     */
    private static FingerprintManager.AuthenticationCallback toAuthenticationCallback(
            final AuthCallback callback) {
        return new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                callback.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                callback.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(
                    FingerprintManager.AuthenticationResult result) {
                // The result's crypto object is converted so callers only ever see wrapper types.
                callback.onAuthenticationSucceeded(
                        new FingerprintManagerWrapper.AuthResult(fromCryptoObject(result.getCryptoObject())));
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        };
    }
}
