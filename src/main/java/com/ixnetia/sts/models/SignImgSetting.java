/*
 * Carries the options for drawing a signature image: orientation, stroke width, background and ink
 * colours, and an expected output size. The fields are public and have defaults, which the
 * constructors and setters overwrite. Because the class is Serializable, an instance can be passed
 * whole as a serialized object.
 */
package com.ixnetia.sts.models;

import android.graphics.Color;

import java.io.Serializable;

public class SignImgSetting implements Serializable {
    /**
     * 屏幕方向
     */
    public int userOrientation = 1;
    /**
     * 笔画宽度
     */
    public float paintStrokeWidth = 10F;
    /**
     * 签名图片背景颜色，默认为透明
     */
    public int imgBackgroundColor = 0;
    /**
     * 签名图片笔迹颜色，默认为黑色
     */
    public int paintColor = Color.BLACK;
    /**
     * 签名图片的期望宽度
     */
    public int standardWidth = 0;
    /**
     * 签名图片的期望高度
     */
    public int standardHeight = 0;

    public SignImgSetting() {
    }

    /**
     * 屏幕方向设置
     *
     * @param userOrientation 屏幕方向
     */
    public SignImgSetting(int userOrientation) {
        this.userOrientation = userOrientation;
    }

    /**
     * 常用设置，非法的宽度被忽略
     *
     * @param userOrientation   屏幕方向
     * @param paintStrokeWidth  笔画宽度
     * @param imgBackgroundColor 签名图片背景颜色
     * @param paintColor        签名图片笔迹颜色
     */
    public SignImgSetting(int userOrientation, float paintStrokeWidth, int imgBackgroundColor, int paintColor) {
        this.userOrientation = userOrientation;
        // A stroke width of zero or less is ignored and the default 10F stays. For example, (1,
        // 0F, 0, Color.RED) keeps 10F but takes the other three values.
        if (paintStrokeWidth > 0) {
            this.paintStrokeWidth = paintStrokeWidth;
        }
        this.imgBackgroundColor = imgBackgroundColor;
        this.paintColor = paintColor;
    }
    
    /**
     * 全量设置
     *
     * @param userOrientation   屏幕方向
     * @param paintStrokeWidth  笔画宽度
     * @param imgBackgroundColor 签名图片背景颜色
     * @param paintColor        签名图片笔迹颜色
     * @param standardWidth     期望宽度
     * @param standardHeight    期望高度
     */
    public SignImgSetting(int userOrientation, float paintStrokeWidth, int imgBackgroundColor, int paintColor, int standardWidth, int standardHeight) {
        // Unlike the four-argument constructor, this one copies every value as given, including a
        // stroke width of zero or less.
        this.userOrientation = userOrientation;
        this.paintStrokeWidth = paintStrokeWidth;
        this.imgBackgroundColor = imgBackgroundColor;
        this.paintColor = paintColor;
        this.standardWidth = standardWidth;
        this.standardHeight = standardHeight;
    }

    public int getUserOrientation() {
        return userOrientation;
    }

    public float getPaintStrokeWidth() {
        return paintStrokeWidth;
    }

    public int getImgBackgroundColor() {
        return imgBackgroundColor;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public int getStandardWidth() {
        return standardWidth;
    }

    public int getStandardHeight() {
        return standardHeight;
    }

    public void setUserOrientation(int userOrientation) {
        this.userOrientation = userOrientation;
    }

    public void setPaintStrokeWidth(float paintStrokeWidth) {
        // Same rule as the four-argument constructor: setPaintStrokeWidth(-2F) leaves the current
        // width unchanged, while setPaintStrokeWidth(3.5F) replaces it.
        if (paintStrokeWidth > 0) {
            this.paintStrokeWidth = paintStrokeWidth;
        }
    }

    public void setImgBackgroundColor(int imgBackgroundColor) {
        this.imgBackgroundColor = imgBackgroundColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    /**
     * There is no range check here or in setStandardHeight, so any int, including 0 or a negative
     * number, is stored.
     */
    public void setStandardWidth(int standardWidth) {
        this.standardWidth = standardWidth;
    }

    public void setStandardHeight(int standardHeight) {
        this.standardHeight = standardHeight;
    }
}
