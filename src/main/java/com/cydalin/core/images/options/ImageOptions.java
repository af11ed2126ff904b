/*
 * Holds one load's display settings as an unchangeable snapshot built by its Builder: placeholder,
 * error and fallback images given as resource ids or Drawables, caching flags, corner radius,
 * center crop and a cache signature. GlideImageLoader reads these getters to build Glide request
 * options, treating an id of 0 as unset and preferring a positive id over a Drawable.
 */
package com.cydalin.core.images.options;

import android.graphics.drawable.Drawable;

public final class ImageOptions {
    /**
     * Resource ids of 0 mean not set; the loader only uses values above 0.
     */
    private final int error;
    private final int placeholder;
    private final int fallback;
    private final boolean skipMemoryCache;
    private final boolean cacheOnDisk;
    /**
     * A radius of 0 or less means no corner rounding.
     */
    private final int radius;
    private final Drawable placeholderDrawable;
    private final Drawable errorDrawable;
    private final Drawable fallbackDrawable;
    /**
     * Null means no signature is added to the cache key.
     */
    private final String signature;
    /**
     * Not final, but only the constructor assigns it, so it is fixed once built.
     */
    private boolean centerCrop = false;

    public int getError() {
        return error;
    }

    public Drawable getErrorDrawable() {
        return errorDrawable;
    }

    public int getFallback() {
        return fallback;
    }

    public Drawable getFallbackDrawable() {
        return fallbackDrawable;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public int getRadius() {
        return radius;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isCenterCrop() {
        return this.centerCrop;
    }

    /**
     * Copies the builder's values, so changing or reusing the builder later leaves this instance
     * as it was; Drawables are copied by reference.
     */
    private ImageOptions(Builder builder) {
        this.error = builder.error;
        this.placeholder = builder.placeholder;
        this.fallback = builder.fallback;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.radius = builder.radius;
        this.placeholderDrawable = builder.placeholderDrawable;
        this.errorDrawable = builder.errorDrawable;
        this.fallbackDrawable = builder.fallbackholderDrawable;
        this.signature = builder.signature;
        this.centerCrop = builder.centerCrop;
    }

    /**
     * Defaults: disk cache on, memory cache used, no images, no radius, no crop, no signature.
     * build can be called many times, and each result takes the builder's state at that moment.
     */
    public static class Builder {
        private int error = 0;
        private Drawable errorDrawable;
        private int fallback = 0;
        private Drawable fallbackholderDrawable;
        private Drawable placeholderDrawable;
        private int placeholder = 0;
        private int radius = 0;
        private String signature;

        private boolean centerCrop = false;
        private boolean skipMemoryCache = false;
        private boolean cacheOnDisk = true;

        public ImageOptions build() {
            return new ImageOptions(this);
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /**
         * There is no setter to turn cropping off, so once called, every later build from this
         * builder crops.
         */
        public Builder centerCrop() {
            this.centerCrop = true;
            return this;
        }

        /**
         * The int and Drawable overloads fill separate fields, so both can be set at once; the
         * loader then uses the id if it is above 0.
         */
        public Builder error(int res) {
            this.error = res;
            return this;
        }

        public Builder fallback(int res) {
            this.fallback = res;
            return this;
        }

        public Builder placeholder(int res) {
            this.placeholder = res;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder signature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Passing true makes Glide skip its memory cache for the load.
         */
        public Builder skipMemoryCache(boolean skip) {
            this.skipMemoryCache = skip;
            return this;
        }

        public Builder error(Drawable res) {
            this.errorDrawable = res;
            return this;
        }

        public Builder fallback(Drawable res) {
            // Stored in fallbackholderDrawable, which the constructor copies into
            // fallbackDrawable.
            this.fallbackholderDrawable = res;
            return this;
        }

        public Builder placeholder(Drawable res) {
            this.placeholderDrawable = res;
            return this;
        }
    }
}
