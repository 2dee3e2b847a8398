/*
 * Plain holder pairing a key and label with a value and timestamp.
 */
package com.renvomex.videostore.entity;

public final class VideoSource {
    public String value;
    public long timestamp;

    public String key;
    public String label;
}
