package com.seltarix.icm.nczyxy.util;

/**
 * The picture picker (GridImageActivity) declares a field of this type but never uses it, so the
 * class has no members.
 */
public class ImageWorker {
}
