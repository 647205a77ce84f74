package com.torsavia.selectphoto.beans;

/**
 * 选中的图片，PhotoListHolder持有其列表
 */
public class MediaPhoto {
}
