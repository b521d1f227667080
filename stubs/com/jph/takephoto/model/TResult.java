// Stand-in for the TakePhoto library (com.jph.takephoto): the pictures of one take or pick.
package com.jph.takephoto.model;

import java.util.ArrayList;
import java.util.List;

public class TResult {

    private final List<TImage> images;

    private TResult(List<TImage> images) {
        this.images = images;
    }

    public static TResult of(List<TImage> images) {
        return new TResult(images);
    }

    public static TResult of(TImage image) {
        List<TImage> images = new ArrayList<TImage>();
        images.add(image);
        return new TResult(images);
    }

    public List<TImage> getImages() {
        return images;
    }

    public TImage getImage() {
        return images == null || images.isEmpty() ? null : images.get(0);
    }
}
