/*
 * Builds CPCL label-printer commands as byte arrays, one command or small group of commands per
 * call, for the caller to send in order. A page begins with getHeaderCmd, which stores the print
 * mode that getEndCmd later reads to choose PRINT or POPRINT, so both calls must go through the
 * same instance and bracket the drawing commands. Text, barcode and QR commands are encoded with
 * the static GBK charset name; the header, line, box, image and abort commands use the platform
 * default charset. Images are resized, turned gray, thresholded to black and white and packed one
 * bit per pixel, then sent as hex inside an EG command.
 */
package com.RT.RTPrinterLib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Holds per-instance state only in printMode, so separate pages built at the same time need
 * separate instances.
 */
public class RTCpclCmd {

    //字体
    public static final int Font_0 = 0;
    public static final int Font_1 = 1;
    public static final int Font_2 = 2;
    public static final int Font_3 = 3;
    public static final int Font_4 = 4;
    public static final int Font_5 = 5;
    public static final int Font_6 = 6;
    public static final int Font_7 = 7;
    public static final int Font_16x16 = 55;
    public static final int Font_24x24 = 24;
    public static final int Font_24_2_1 = 10;

    /**
     * Pixel heights passed to getDrawText as its typeFace argument; 40, 56 and 84 have no case
     * there and are passed through unchanged as the font number.
     */
    public static final int FONT_SIZE_16 = 16;
    public static final int FONT_SIZE_20 = 20;
    public static final int FONT_SIZE_24 = 24;
    public static final int FONT_SIZE_28 = 28;
    public static final int FONT_SIZE_32 = 32;
    public static final int FONT_SIZE_40 = 40;
    public static final int FONT_SIZE_48 = 48;
    public static final int FONT_SIZE_56 = 56;
    public static final int FONT_SIZE_64 = 64;
    public static final int FONT_SIZE_72 = 72;
    public static final int FONT_SIZE_84 = 84;
    public static final int FONT_SIZE_96 = 96;
    public static final int FONT_SIZE_128 = 128;

    //文本样式
    public static final int STYLE_TEXT_NO = 0x00;
    public static final int STYLE_TEXT_BOLD = 0x01;
    public static final int STYLE_TEXT_ITALIC = 0x02;
    public static final int STYLE_TEXT_UNDERLINE = 0x04;

    //条码类型
    public static final int STYLE_BARCODE_CODE128 = 0x00;
    public static final int STYLE_BARCODE_CODE39 = 0x01;
    public static final int STYLE_BARCODE_CODE93 = 0x02;
    public static final int STYLE_BARCODE_CODABAR = 0x03;
    public static final int STYLE_BARCODE_EAN8 = 0x04;
    public static final int STYLE_BARCODE_EAN13 = 0x05;
    public static final int STYLE_BARCODE_UPCA = 0x06;
    public static final int STYLE_BARCODE_UPCE = 0x07;
    public static final int STYLE_BARCODE_I2OF5 = 0x08;

    //二维码纠错等级
    public static final int QRCODE_CORRECTION_LEVEL_L = 0x00;
    public static final int QRCODE_CORRECTION_LEVEL_M = 0x01;
    public static final int QRCODE_CORRECTION_LEVEL_Q = 0x02;
    public static final int QRCODE_CORRECTION_LEVEL_H = 0x03;

    //字符串编码类型
    private static String charsetName = "GBK";
    /**
     * Kept as raw bytes and handed out as the same array on every call.
     */
    private static final byte[] selfTestBytes = {(byte) 0x12, (byte) 0x54};
    private static final byte[] beginPageBytes = "!U1 BEGIN-PAGE\r\n".getBytes();
    private static final byte[] lfBytes = {(byte) 0x0A};
    private static final byte[] crBytes = {(byte) 0x0D};
    private static final byte[] lfCrBytes = {(byte) 0x0A, (byte) 0x0D};

    //数据缓存
    private ArrayList<Byte> cmdBuffer = new ArrayList<Byte>();
    private ArrayList<Byte> dataBuffer = new ArrayList<Byte>();
    private ArrayList<Byte> tempBuffer = new ArrayList<Byte>();
    private ArrayList<Byte> spoolBuffer = new ArrayList<Byte>();

    /**
     * Public and static, so a change here alters the header of every later page from every
     * instance.
     */
    public static String Lateral_Resolution = "200";
    public static String Vertical_Resolution = "200";

    /**
     * Starts at 1, so calling getEndCmd before any header yields POPRINT.
     */
    private int printMode = 1;

    //自测页打印
    public byte[] getSelfTestCmd() {
        // Returns the shared static array itself, so a caller that writes into it changes what
        // later calls return.
        return selfTestBytes;
    }

    //页首命令
    public byte[] getHeaderCmd(int width, int height, int printMode) {
        // Remembered for getEndCmd; a header with width 576, height 400 and mode 0 gives "!0 200
        // 200 400 1\r\nPW 576\r\n" and later "PRINT\r\n".
        this.printMode = printMode;
        StringBuffer stringBuffer = new StringBuffer("");
        stringBuffer.append("!0" + " " + Lateral_Resolution + " " + Vertical_Resolution + " " + height + " " + 1 + "\r\n");
        stringBuffer.append("PW" + " " + width + "\r\n");
        return stringBuffer.toString().getBytes();
    }

    //页尾命令
    public byte[] getEndCmd() {
        StringBuffer stringBuffer = new StringBuffer("");
        // Only mode 0 gives PRINT; every other value, negative ones included, gives POPRINT.
        if (printMode == 0) {
            stringBuffer.append("PRINT\r\n");
        } else {
            stringBuffer.append("POPRINT\r\n");
        }
        return stringBuffer.toString().getBytes();
    }

    //换行符
    public byte[] getLFCmd() {
        return lfBytes;
    }

    //回车符
    public byte[] getCRCmd() {
        return crBytes;
    }

    //回车+换行符
    public byte[] getLFCRCmd() {
        return lfCrBytes;
    }

    //画线命令
    public byte[] getDrawLine(int x, int y, int x1, int y1, int lineWidth, int lineStyle) {
        // Produces "L x y x1 y1 lineWidth\r\n"; lineStyle takes no part in the output.
        StringBuffer drawLine = new StringBuffer();
        drawLine.append("L");
        drawLine.append(" ");
        drawLine.append(String.valueOf(x));
        drawLine.append(" ");
        drawLine.append(String.valueOf(y));
        drawLine.append(" ");
        drawLine.append(String.valueOf(x1));
        drawLine.append(" ");
        drawLine.append(String.valueOf(y1));
        drawLine.append(" ");
        drawLine.append(String.valueOf(lineWidth));
        drawLine.append("\r\n");
        return drawLine.toString().getBytes();
    }

    //画矩形
    public byte[] getDrawRect(int x0, int y0, int x1, int y1, int radius) {
        // Each int is turned into a string before formatting, giving for example "BOX 0 0 100 50
        // 2\r\n", with radius as the last field.
        return String.format("BOX %s %s %s %s %s\r\n", x0 + "", y0 + "", x1 + "", y1 + "", radius + "").getBytes();
    }

    //文本打印(带样式)
    public byte[] getDrawText(int x, int y, int fontWidth, int fontHeight, String text, int typeFace, int style, int gap, int direction) {

        String fontZoom = "0";
        String cmdHead = "T";
        int heightZoom = 1;
        int widthZoom = 1;

        // Maps a requested pixel size to a base font and an integer magnification, for example 48
        // becomes font 24 at 2x and 128 becomes font 55 at 8x; any value without a case keeps its
        // number as the font and gets 1x.
        switch (typeFace) {
            case FONT_SIZE_16:
                typeFace = Font_16x16;
                heightZoom = 1;
                widthZoom = 1;
                break;
            case FONT_SIZE_20:
                typeFace = Font_7;
                heightZoom = 1;
                widthZoom = 1;
                break;
            case FONT_SIZE_24:
                typeFace = Font_24x24;
                heightZoom = 1;
                widthZoom = 1;
                break;
            case FONT_SIZE_28:
                typeFace = Font_3;
                heightZoom = 1;
                widthZoom = 1;
                break;
            case FONT_SIZE_32:
                typeFace = Font_16x16;
                heightZoom = 2;
                widthZoom = 2;
                break;
            case FONT_SIZE_48:
                typeFace = Font_24x24;
                heightZoom = 2;
                widthZoom = 2;
                break;
            case FONT_SIZE_64:
                typeFace = Font_16x16;
                heightZoom = 4;
                widthZoom = 4;
                break;
            case FONT_SIZE_72:
                typeFace = Font_24x24;
                heightZoom = 3;
                widthZoom = 3;
                break;
            case FONT_SIZE_96:
                typeFace = Font_24x24;
                heightZoom = 4;
                widthZoom = 4;
                break;
            case FONT_SIZE_128:
                typeFace = Font_16x16;
                heightZoom = 8;
                widthZoom = 8;
                break;

            default:
                heightZoom = 1;
                widthZoom = 1;
                break;
        }

        if (widthZoom > 16 || widthZoom < 0) {
            widthZoom = 1;
        }

        if (heightZoom > 16 || heightZoom < 0) {
            heightZoom = 1;
        }

        StringBuffer stringBuffer = new StringBuffer();

        // Bold and underline are switched on before the text line and switched off after it, so
        // the style does not carry over into later commands.
        if ((style & STYLE_TEXT_BOLD) == STYLE_TEXT_BOLD) {
            stringBuffer.append("SETBOLD 1\n"); //加粗指令
        }

        if ((style & STYLE_TEXT_UNDERLINE) == STYLE_TEXT_UNDERLINE) {
            stringBuffer.append("UNDERLINE ON\n"); //下划线指令
        }

        // SETMAG is only sent when magnifying; width and height are always set together, so the
        // zoom stays uniform.
        if (widthZoom > 1) {
            stringBuffer.append("SETMAG" + " " + widthZoom + " " + heightZoom + "\r\n"); //SETMAG指令
        }

        //字符间距
        if (gap == 5) {
            // Only a gap of exactly 5 changes spacing, and it is reset to 0 after the text; other
            // gap values have no effect.
            stringBuffer.append("SETSP 5\n");
        }

        // Direction is in degrees; 90 selects the vertical VT form, and anything other than 0, 90,
        // 180 or 270 falls back to unrotated T.
        switch (direction) {
            case 0:
                cmdHead = "T";
                break;
            case 90:
                cmdHead = "VT";
                break;
            case 180:
                cmdHead = "T180";
                break;
            case 270:
                cmdHead = "T270";
                break;
            default:
                cmdHead = "T";
                break;
        }

        // fontZoom stays "0" because scaling is done through SETMAG; size 32 at (10, 20) gives
        // "SETMAG 2 2", then "T 55 0 10 20 text", then "SETMAG 1 1 ".
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(cmdHead);
        textBuffer.append(" ");
        textBuffer.append(typeFace);
        textBuffer.append(" ");
        textBuffer.append(fontZoom);
        textBuffer.append(" ");
        textBuffer.append(x);
        textBuffer.append(" ");
        textBuffer.append(y);
        textBuffer.append(" ");
        textBuffer.append(text);
        textBuffer.append("\r\n");

        stringBuffer.append(textBuffer);

        if ((style & STYLE_TEXT_BOLD) == STYLE_TEXT_BOLD) {
            stringBuffer.append("SETBOLD" + " " + 0 + "\r\n");
        }

        if ((style & STYLE_TEXT_UNDERLINE) == STYLE_TEXT_UNDERLINE) {
            stringBuffer.append("UNDERLINE OFF\r\n");
        }

        if (widthZoom > 1) {
            stringBuffer.append("SETMAG 1 1 \r\n"); //SETMAG指令
        }

        if (gap == 5) {
            stringBuffer.append("SETSP 0\r\n");
        }

        // Returns null when the charset is not supported, so callers must check before sending.
        try {
            return stringBuffer.toString().getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }

    //条码参数
    public byte[] getDrawBarCode(int x, int y, int ratio, int height, String str, int barType, int rotate) {
        // Unknown barType values fall back to Code 128 rather than failing.
        String barCodeType = "128";
        switch (barType) {
            case STYLE_BARCODE_CODE128:
                barCodeType = "128";
                break;
            case STYLE_BARCODE_CODE39:
                barCodeType = "39";
                break;
            case STYLE_BARCODE_CODE93:
                barCodeType = "93";
                break;
            case STYLE_BARCODE_CODABAR:
                barCodeType = "CODABAR";
                break;
            case STYLE_BARCODE_EAN8:
                barCodeType = "EAN8";
                break;
            case STYLE_BARCODE_EAN13:
                barCodeType = "EAN13";
                break;
            case STYLE_BARCODE_UPCA:
                barCodeType = "UPCA";
                break;
            case STYLE_BARCODE_UPCE:
                barCodeType = "UPCE";
                break;
            case STYLE_BARCODE_I2OF5:
                barCodeType = "I2OF5";
                break;
            default:
                barCodeType = "128";
                break;
        }
        // The narrow-bar width is fixed at 2 dots and cannot be set by the caller.
        int scale = 2;
        return buildBarcodeCmd(barCodeType,
                String.valueOf(height),
                String.valueOf(scale),
                String.valueOf(ratio),
                String.valueOf(x),
                String.valueOf(y),
                str, rotate);
    }

    private byte[] buildBarcodeCmd(String type, String height, String scale, String ratio, String x, String y, String text, int direction) {
        String cmdTitle = "";
        // Only 0 and 180 give horizontal BARCODE; 180 is not drawn upside down, and every other
        // value, not just 90 and 270, gives VBARCODE.
        if (direction == 0 || direction == 180) {
            cmdTitle = "BARCODE";
        } else {
            cmdTitle = "VBARCODE";
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Sent before each barcode so that no human-readable text line is printed beneath it.
        stringBuffer.append("BT OFF\r\n");
        // The fields are "<type> <width> <ratio> <height> <x> <y> <data>".
        String command = cmdTitle;
        command = command + " ";
        command = command + type;
        command = command + " ";
        command = command + scale;
        command = command + " ";
        command = command + ratio;
        command = command + " ";
        command = command + height;
        command = command + " ";
        command = command + x;
        command = command + " ";
        command = command + y;
        command = command + " ";
        command = command + text;
        stringBuffer.append(command + "\r\n");

        String payload = stringBuffer.toString();
        try {
            return payload.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }

    //二维码参数
    public byte[] getDrawQRCode(int x, int y, String str, int cellWidth, int level, int rotate) {
        // Unknown level values fall back to L, the lowest correction level.
        String correctionLevel = "L";
        switch (level) {
            case QRCODE_CORRECTION_LEVEL_L:
                correctionLevel = "L";
                break;
            case QRCODE_CORRECTION_LEVEL_M:
                correctionLevel = "M";
                break;
            case QRCODE_CORRECTION_LEVEL_Q:
                correctionLevel = "Q";
                break;
            case QRCODE_CORRECTION_LEVEL_H:
                correctionLevel = "H";
                break;
            default:
                correctionLevel = "L";
                break;
        }
        // Module sizes below 0 or above 32 become 6, while 0 itself passes through unchanged.
        int size = cellWidth;
        if (size < 0 || size > 32) {
            size = 6;
        }
        // Uses mode "B" and model 1, and passes x and y as the two position arguments; level Q
        // with size 6 at (10, 20) and data "abc" gives "B QR 10 20 M 1 U 6\nQA,abc\nENDQR\r\n".
        return CPCL_QRCODE("B", String.valueOf(x), String.valueOf(y), "1", String.valueOf(size), correctionLevel, str);
    }

    //二维码打印(纠错等级 M)
    public byte[] CPCL_QRCODE(String mode, String qrcodeXWidth, String qrcodeYHeight, String model, String unit, String qrcodeStr) {
        // Same as the full overload with the correction level fixed at M.
        return CPCL_QRCODE(mode, qrcodeXWidth, qrcodeYHeight, model, unit, "M", qrcodeStr);
    }

    //二维码打印
    public byte[] CPCL_QRCODE(String mode, String qrcodeXWidth, String qrcodeYHeight, String model, String unit, String correctionLevel, String qrcodeStr) {
        StringBuffer stringBuffer = new StringBuffer();
        // Every argument is inserted as given, with no check that the strings are numbers or hold
        // no spaces.
        String command = mode;
        command = command + " ";
        command = command + "QR";
        command = command + " ";
        command = command + qrcodeXWidth;
        command = command + " ";
        command = command + qrcodeYHeight;
        command = command + " ";
        command = command + "M " + model;
        command = command + " ";
        command = command + "U " + unit;
        command = command + "\n";
        // The data runs until the following newline, so qrcodeStr must not contain a line break.
        // The data line starts with the correction level (L, M, Q or H) and A for automatic input.
        command = command + correctionLevel + "A," + qrcodeStr;
        command = command + "\n";
        command = command + "ENDQR";
        stringBuffer.append(command + "\r\n"); //QRCODE指令

        String payload = stringBuffer.toString();
        try {
            return payload.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }

    //清除缓冲区
    public byte[] CPCL_clearCache() {
        // Has no line terminator, unlike the other commands.
        return "ABORT".getBytes();
    }

    //图片打印
    public byte[] getDrawImage(int x, int y, Bitmap bitmap, int printWidth, int mode) {
        Bitmap resizeBitmap;
        // Only an exact width match skips resizing; resizeBitmap then only shrinks, so a narrower
        // bitmap is printed at its own width.
        if (printWidth == bitmap.getWidth()) {
            resizeBitmap = bitmap;
        } else {
            resizeBitmap = resizeBitmap(bitmap, printWidth);
        }
        byte[] srcImageData = bitmapToBytes(resizeBitmap);
        // Width is sent in bytes, rounded up, so a 100-pixel-wide image gives 13 bytes per row.
        return buildImageCmd((resizeBitmap.getWidth() + 7) / 8 + "", resizeBitmap.getHeight() + "", x + "", y + "", srcImageData);
    }

    private byte[] buildImageCmd(String widthAligned, String height, String Xpos, String Ypos, byte[] imgData) {
        StringBuffer stringBuffer = new StringBuffer();
        // Produces "EG widthBytes height x y " followed directly by the hex data and a CRLF, with
        // the whole image on one line.
        String cpclCommand = "EG";
        String buildStr = "" + cpclCommand;
        buildStr = buildStr + " ";
        buildStr = buildStr + widthAligned;
        buildStr = buildStr + " ";
        buildStr = buildStr + height;
        buildStr = buildStr + " ";
        buildStr = buildStr + Xpos;
        buildStr = buildStr + " ";
        buildStr = buildStr + Ypos;
        buildStr = buildStr + " ";
        stringBuffer.append(buildStr);
        stringBuffer.append(bytesToHexStr(imgData));
        stringBuffer.append("\r\n");

        return stringBuffer.toString().getBytes();
    }

    /**
     * 将二进制转换成16进制
     */
    public String bytesToHexStr(byte[] buffer) {
        // Each byte becomes exactly two lowercase hex digits, so the output is twice the input
        // length.
        StringBuffer sb = new StringBuffer(buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF stops negative bytes from expanding to eight hex digits; 0x0A
            // gives "a", which the zero pad turns into "0a".
            String str = Integer.toHexString(0xFF & buffer[i]);
            if (str.length() < 2)
                sb.append(0);
            sb.append(str.toLowerCase());
        }
        return sb.toString();
    }

    // Resize the bitmap
    public Bitmap resizeBitmap(Bitmap btm, int maxWidth) {
        int width = btm.getWidth();
        int height = btm.getHeight();

        // An image narrower than maxWidth is returned unscaled, and so is one of exactly maxWidth.
        if (width < maxWidth) {
            return btm;
        }

        int ofwidth = width;
        int ofheight = height;
        if (width > maxWidth) {
            ofwidth = maxWidth;
            // Height keeps the aspect ratio and is rounded down; 1000x333 at maxWidth 500 divides
            // by 2.0 and gives 500x166.
            ofheight = (int) Math.floor(height / ((double) width / ofwidth));
            btm = Bitmap.createScaledBitmap(btm, ofwidth, ofheight, false);
        }
        return btm;
    }

    public static Bitmap gray2Binary(Bitmap graymap) {
        //二值化
        int width = graymap.getWidth();
        int height = graymap.getHeight();
        Bitmap binarymap = null;
        // Works on a mutable ARGB copy, so the input bitmap is left as it was.
        binarymap = graymap.copy(Bitmap.Config.ARGB_8888, true);
        int col, row;
        for (col = 0; col < width; col++) {
            for (row = 0; row < height; row++) {
                int color = binarymap.getPixel(col, row);
                int alpha = color & 0xff000000;
                int red = (color & 0x00ff0000) >> 16;
                int green = (color & 0x0000ff00) >> 8;
                int blue = color & 0x000000ff;
                // Weighted luminance; pixel (150, 200, 100) gives 45 + 118 + 11 = 174, which is at
                // or below 180 and so becomes black, while (200, 200, 200) gives 200 and becomes
                // white.
                color = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                color = color <= 180 ? 0 : 255;
                // Alpha is carried over unchanged and the three channels get the same value, so
                // each pixel is pure black or pure white.
                int newColor = alpha | (color << 16) | (color << 8) | color;
                binarymap.setPixel(col, row, newColor);
            }
        }

        return binarymap;
    }

    // 灰度图片
    public Bitmap bitmap2Gray(Bitmap bmSrc) {
        int width = bmSrc.getWidth();
        int height = bmSrc.getHeight();
        Bitmap bmpGray = null;
        // The RGB_565 target has no alpha channel, so source transparency is not kept.
        bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGray);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 turns the colour matrix into a grayscale conversion applied while
        // drawing.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmSrc, 0, 0, paint);
        return bmpGray;
    }

    private byte[] bitmapToBytes(Bitmap bitmap) {
        //逐像素转换为点阵数据
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(opt, true);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
        // Thresholding after the grayscale pass leaves every pixel at 0 or 255, so the check for
        // 0xff below only sees those two values.
        Bitmap binaryBitmap = gray2Binary(bitmap2Gray(bitmap));
        // One byte covers 8 pixels, rows rounded up to whole bytes; a 10x4 image needs 2 bytes per
        // row and 8 bytes in all.
        byte[] data = new byte[(binaryBitmap.getWidth() + 7) / 8 * binaryBitmap.getHeight()];
        int linewidth = (binaryBitmap.getWidth() + 7) / 8;
        boolean pad = false;
        if ((binaryBitmap.getWidth() % 8) == 0) pad = false;
        else pad = true;

        int i = binaryBitmap.getWidth(), j = binaryBitmap.getHeight();
        int k, h;
        // Every bit starts at 1, meaning black, and white pixels are cleared below.
        for (k = 0; k < (j * linewidth); k++) {
            data[k] = (byte) 0xff;
        }

        for (h = 0; h < j; h++) {
            for (k = 0; k < i; k++) {
                int rgb = binaryBitmap.getPixel(k, h);
                int r = Color.red(rgb);
                int g = Color.green(rgb);
                int b = Color.blue(rgb);
                int gray = (r + g + b) / 3;
                // Pixels are packed most significant bit first: pixel k of a row sits at byte k /
                // 8 and bit 0x80 >> (k % 8).
                int index = h * linewidth + (k / 8);
                // XOR clears the preset bit because each bit is visited only once, so a set bit
                // means a black dot.
                if (gray == 0xff) {
                    data[index] ^= (0x80 >> (k % 8));
                }
                // The bits past the last pixel of a row are padding and are cleared to white.
                if (pad && (k == i - 1)) {
                    // For width 10, i % 8 is 2 and the shifted mask's low byte is 0xC0, keeping
                    // the two real pixels of the last byte and clearing the six bits after them.
                    data[index] &= (byte) (0xff << (8 - i % 8));
                }
            }
        }

        return data;
    }


}
