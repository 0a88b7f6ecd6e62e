/*
 * Assembles one complete label by appending each command's bytes to a single buffer in order: the
 * header first, then text, a rule, a border box, a barcode, a QR code and a small image, and the
 * end command last. The bytes are then saved to a file and echoed to the console.
 */
package com.RT.RTPrinterLib;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Builds one whole label as an app would and writes its bytes to target/label.prn.
 * Run with: mvn -q -B test -Dtest=LabelExample
 */
@RunWith(RobolectricTestRunner.class)
public class LabelExample {

    @Test
    public void printLabel() throws Exception {
        RTCpclCmd cmd = new RTCpclCmd();
        ByteArrayOutputStream label = new ByteArrayOutputStream();

        //8x8 小图: 左半黑, 右半白
        Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The image is 8 dots wide, so each row packs into one byte, most significant bit first;
        // the four black columns should give f0.
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                logo.setPixel(x, y, x < 4 ? Color.BLACK : Color.WHITE);
            }
        }

        // Mode 0 makes the later getEndCmd return PRINT rather than POPRINT, because the end
        // command reads the mode set by this call.
        label.write(cmd.getHeaderCmd(576, 400, 0));
        label.write(cmd.getDrawText(20, 20, 0, 0, "收货人: 张三", RTCpclCmd.FONT_SIZE_24, RTCpclCmd.STYLE_TEXT_NO, 0, 0));
        // Style flags combine with bitwise OR, so one call can be both bold and underlined.
        label.write(cmd.getDrawText(20, 60, 0, 0, "FRAGILE", RTCpclCmd.FONT_SIZE_32,
                RTCpclCmd.STYLE_TEXT_BOLD | RTCpclCmd.STYLE_TEXT_UNDERLINE, 0, 0));
        label.write(cmd.getDrawLine(20, 110, 556, 110, 2, 0));
        label.write(cmd.getDrawRect(10, 10, 566, 390, 2));
        label.write(cmd.getDrawBarCode(20, 130, 1, 60, "6901234567892", RTCpclCmd.STYLE_BARCODE_EAN13, 0));
        label.write(cmd.getDrawQRCode(400, 130, "https://example.com/parcel/42", 7, RTCpclCmd.QRCODE_CORRECTION_LEVEL_M, 0));
        label.write(cmd.getDrawImage(20, 220, logo, 576, 0));
        label.write(cmd.getEndCmd());

        byte[] bytes = label.toByteArray();
        FileOutputStream out = new FileOutputStream("target/label.prn");
        out.write(bytes);
        out.close();
        // Decoding as GBK matches how the text commands are encoded, so the Chinese text shows
        // readably.
        System.out.print(new String(bytes, "GBK"));
    }
}
