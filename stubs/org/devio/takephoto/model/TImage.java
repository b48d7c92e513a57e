package org.devio.takephoto.model;

/** Stand-in for TakePhoto's TImage. */
public class TImage {
    private final String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
