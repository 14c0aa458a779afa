/*
 * Plain pair of asset path strings, filled once by the constructor and then read straight from its
 * public fields.
 */
package com.pellerel.babysharkaquaruimmaker;

/**
 * One entry of a StickerAdapter list: the asset that its row shows and the asset that a tap applies.
 */
public class AssetItem {
    public String previewPath;
    public String assetPath;

    public AssetItem(String previewPath, String assetPath) {
        this.previewPath = previewPath;
        this.assetPath = assetPath;
    }
}
