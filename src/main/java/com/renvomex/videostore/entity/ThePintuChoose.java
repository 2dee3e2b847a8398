/*
 * Marks one picked image: its file name, its slot index in the four-slot collage, and whether it
 * is still picked.
 */
package com.renvomex.videostore.entity;

import java.io.Serializable;

/**
 * 选择的合辑图片具体位置
 */
public class ThePintuChoose implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imgFileName;// 图片文件名
    public int index;// 在合辑中的索引
    public boolean isChoose;// 是否被选
}
