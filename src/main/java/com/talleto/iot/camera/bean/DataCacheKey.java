/*
 * Combines a source key and a signature into one Glide Key whose equality, hash and disk-cache
 * digest all come from those two parts, in that order.
 */
package com.talleto.iot.camera.bean;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Glide原图（DATA）磁盘缓存的key，与Glide内部的com.bumptech.glide.load.engine.DataCacheKey一致，
 * 用于由url找到Glide磁盘缓存中的文件
 */
public class DataCacheKey implements Key {

    private final Key sourceKey;
    private final Key signature;

    /**
     * Both keys must be non-null, because equals, hashCode and updateDiskCacheKey call methods on
     * them.
     */
    public DataCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DataCacheKey) {
            DataCacheKey other = (DataCacheKey) o;
            return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Usual 31-multiplier mix; e.g. source hash 2 and signature hash 5 give 67.
        return 31 * sourceKey.hashCode() + signature.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The source key must go in before the signature: the same bytes digested in another order
        // give a different cache name, so the lookup would miss.
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }
}
