/*
 * Turns Bluetooth adapter state broadcasts into a boolean callback: true when the adapter reaches
 * STATE_ON, false when it reaches STATE_OFF. Transitional states such as turning on or off, and
 * any other intent action, produce no callback. Each final state is also logged twice, once before
 * and once after the callback.
 */
package com.dorrerix.musicai.device.midi.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.AppLog
import logging.Logger

class BluetoothStateBroadcastReceive(private val callBack: (Boolean)-> Unit): BroadcastReceiver() {
    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // The fallback 0 matches neither STATE_ON nor STATE_OFF, so a broadcast missing
                // the state extra is ignored.
                val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                when (blueState) {
                    BluetoothAdapter.STATE_ON -> {//蓝牙打开
                        AppLog.logInfo("BluetoothStateBroadcastReceive BluetoothAdapter.STATE_ON")
                        callBack(true)
                        Logger.log("MidiController 蓝牙打开")
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        AppLog.logInfo("BluetoothStateBroadcastReceive BluetoothAdapter.STATE_OFF")
                        callBack(false)
                        Logger.log("MidiController 蓝牙关闭")
                    }
                }
            }
        }
    }
}
