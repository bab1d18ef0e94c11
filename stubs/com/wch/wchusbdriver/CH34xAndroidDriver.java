/*
 * Stand-in for the CH34x USB-serial driver, called members only: an attached loopback device. What is
 * written comes back, in order, from ReadData while the device is open; control-line changes are logged.
 */
package com.wch.wchusbdriver;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayDeque;

public class CH34xAndroidDriver {
    private final ArrayDeque<Byte> loopback = new ArrayDeque<Byte>();
    private boolean connected = false;
    private int modemLines = 0;

    public CH34xAndroidDriver(UsbManager manager, Context context, String permission) {
    }

    public boolean UsbFeatureSupported() {
        return true;
    }

    public boolean SetTimeOut(int writeTimeOut, int readTimeOut) {
        return true;
    }

    /** Opens the attached device: 0 when it is open. */
    public synchronized int ResumeUsbList(int index) {
        connected = true;
        return 0;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean UartInit() {
        return connected;
    }

    public synchronized boolean SetConfig(int baudRate, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        return connected && baudRate > 0;
    }

    public synchronized int WriteData(byte[] buf, int length) throws IOException {
        if (!connected)
            throw new IOException("device not open");
        for (int i = 0; i < length; i++)
            loopback.add(buf[i]);
        return length;
    }

    public synchronized int ReadData(byte[] buf, int length) {
        int count = 0;
        while (connected && count < length && !loopback.isEmpty())
            buf[count++] = loopback.poll();
        return count;
    }

    public synchronized int Uart_Tiocmset(int set, int clear) {
        modemLines = (modemLines | set) & ~clear;
        Log.d("CH34x", "Uart_Tiocmset set=" + set + " clear=" + clear + " lines=" + modemLines);
        return 0;
    }

    public synchronized void CloseDevice() {
        connected = false;
        loopback.clear();
    }
}
