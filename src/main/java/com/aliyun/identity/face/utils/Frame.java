/*
 * Holds one raw image byte array with its rotation value.
 */
package com.aliyun.identity.face.utils;

public class Frame{

    public Frame(byte[] data) {
        this.data = data;
    }

    public byte[] data;

    public int rotation;
}
