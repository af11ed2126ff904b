/*
 * Offers fingerprint checks and authentication behind one API on every SDK level. A static
 * implementation chosen once at class load does the work. On Android M and later it forwards to
 * FingerprintManagerWrapper, converting this class's CryptoObject to the wrapper's and wrapping
 * the caller's AuthCallback so wrapper events reach it. Below M it reports no sensor and no
 * enrolled fingerprints, and it ignores authenticate. Each instance holds only the Context given
 * to create, which every call hands to that implementation.
 */
package com.cydalin.ui.usr.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.core.os.CancellationSignal;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

@SuppressWarnings("deprecation")
public final class FingerprintCompat {

    /**
     * Shared by all instances and chosen once in the static block, so the SDK level is checked
     * only when the class loads.
     */
    static FingerprintImpl impl;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new Api23Impl();
        } else {
            impl = new FallbackImpl();
        }
    }
    /**
     * Passed unchanged to the implementation on every call.
     */
    private Context context;

    private FingerprintCompat(Context context) {
        this.context = context;
    }

    public static FingerprintCompat create(Context context) {
        return new FingerprintCompat(context);
    }

    /**
     * 判断该手机是否有指纹识别设备
     */
    public boolean isHardwareDetected() {
        return impl.isHardwareDetected(context);
    }

    /**
     * 判断是否已录入指纹
     */
    public boolean hasEnrolledFingerprints() {
        return impl.hasEnrolledFingerprints(context);
    }

    /**
     * cancel may be null, in which case no cancellation object is forwarded. Below M the call
     * returns without invoking any callback method, so callers must not wait for one there.
     */
    public void authenticate(CryptoObject crypto, int flags,
                             CancellationSignal cancel, AuthCallback callback, Handler handler) {
        impl.authenticate(context, crypto, flags, cancel, callback, handler);
    }

    /**
     * A wrapper class for the crypto objects supported by FingerprintManager. Currently the
     * framework supports {@link Signature}, {@link Cipher} and {@link Mac} objects.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static class CryptoObject {

        /**
         * Each constructor fills exactly one of these fields and leaves the other two null, so at
         * most one getter returns a non-null value. The converters below rely on this by testing
         * the fields in turn.
         */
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

    public static final class AuthResult {

    public AuthResult(CryptoObject crypto) {

    }
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it needs and the
     * others are silently dropped.
     */
    public abstract static class AuthCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {}

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {}

        public void onAuthenticationSucceeded(AuthResult result) {}

        public void onAuthenticationFailed() {}
    }

    /**
     * Each method takes the Context because one implementation object is shared by every
     * FingerprintCompat instance.
     */
    private interface FingerprintImpl {
        boolean hasEnrolledFingerprints(Context context);

        boolean isHardwareDetected(Context context);

        void authenticate(Context context, CryptoObject crypto, int flags,
                          CancellationSignal cancel, AuthCallback callback, Handler handler);
    }

    /**
     * Fallback impl, for devices that don't support fingerprint / Android M
     */
    private static class FallbackImpl implements FingerprintImpl {

        @Override
        public boolean hasEnrolledFingerprints(Context context) {
            return false;
        }

        @Override
        public boolean isHardwareDetected(Context context) {
            return false;
        }

        /**
         * Does nothing, so no error, failure or success is ever delivered to the caller's
         * callback.
         */
        @Override
        public void authenticate(Context context, CryptoObject crypto, int flags,
                                 CancellationSignal cancel, AuthCallback callback, Handler handler) {

        }
    }

    /**
     * API 23 impl
     */
    private static class Api23Impl implements FingerprintImpl {
        @Override
        public boolean hasEnrolledFingerprints(Context context) {
            return FingerprintManagerWrapper.hasEnrolledFingerprints(context);
        }

        @Override
        public boolean isHardwareDetected(Context context) {
            return FingerprintManagerWrapper.isHardwareDetected(context);
        }

        @Override
        public void authenticate(Context context, CryptoObject crypto, int flags,
                                 CancellationSignal cancel, AuthCallback callback, Handler handler) {
            // getCancellationSignalObject yields the platform android.os.CancellationSignal, which
            // FingerprintManagerWrapper.authenticate casts back before passing it to
            // FingerprintManager.
            FingerprintManagerWrapper.authenticate(context, fromFrameworkCrypto(crypto), flags,
                    cancel != null ? cancel.getCancellationSignalObject() : null, toFrameworkCallback(callback), handler);
        }

        /**
         * Converts this class's CryptoObject into the wrapper's type. It tests the cipher first,
         * then the signature, then the MAC; an object with none set becomes null, the same as a
         * null input.
         */
        private static FingerprintManagerWrapper.CryptoObject fromFrameworkCrypto(CryptoObject crypto) {
            if (crypto == null) {
                return null;
            }
            if (crypto.getCipher() != null) {
                return new FingerprintManagerWrapper.CryptoObject(crypto.getCipher());
            }
            if (crypto.getSignature() != null) {
                return new FingerprintManagerWrapper.CryptoObject(crypto.getSignature());
            }
            if (crypto.getMac() != null) {
                return new FingerprintManagerWrapper.CryptoObject(crypto.getMac());
            }
            return null;
        }

        /**
         * The inverse of fromFrameworkCrypto, with the same cipher, signature, MAC order. It
         * carries the crypto object of a successful result back to the caller's type.
         */
        static CryptoObject toCryptoObject(FingerprintManagerWrapper.CryptoObject crypto) {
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
         * callback must be non-null, because each adapter method dereferences it when the platform
         * fires an event.
         */
        private static FingerprintManagerWrapper.AuthCallback toFrameworkCallback(
                final AuthCallback callback) {
            return new FingerprintManagerWrapper.AuthCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    callback.onAuthenticationError(errMsgId, errString);
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    callback.onAuthenticationHelp(helpMsgId, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerWrapper.AuthResult result) {
                    // The crypto object in the wrapper's result is converted back to this class's
                    // type before it is wrapped in AuthResult.
                    callback.onAuthenticationSucceeded(new AuthResult(
                            toCryptoObject(result.getCryptoObject())));
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onAuthenticationFailed();
                }
            };
        }
    }
}
