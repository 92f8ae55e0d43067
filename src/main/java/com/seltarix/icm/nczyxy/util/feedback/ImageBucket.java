package com.seltarix.icm.nczyxy.util.feedback;

import java.util.List;

/** A folder of the device's pictures, as the feedback album list shows it. */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
