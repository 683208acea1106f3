/*
 * Uploads a firmware image bundled in the app's assets to the connected device and shows the
 * upload progress. Pressing the start button disables it and queues several commands on
 * EdelBluetoothManager: a reset, an ack, an erase, one command per 64-byte chunk and a finish
 * command. It then starts the queue. refresh() works out how many commands have gone by
 * subtracting the remaining queue size from totalPacketCount, then redraws the bar and texts
 * through setCurrent.
 */
package com.lornetec.motionbox.fragments

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lornetec.motionbox.R
import com.lornetec.motionbox.bluetooth.EdelBluetoothManager
import com.lornetec.motionbox.bluetooth.EdelCommand
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Locale

class FirmwareFragment : EdelFragment() {
    /**
     * Stays -1 until an upload is queued, so setCurrent ignores any refresh before then.
     */
    private var totalPacketCount = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_firmware, container, false)
    }

    override fun getFragmentType(): EdelFragmentType {
        return EdelFragmentType.EDEL_FRAGMENT_TYPE_FIRMWARE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val startButton = this.view!!.findViewById<Button>(R.id.firmware_start_button)
        startButton?.setOnClickListener {
            this@FirmwareFragment.apply {
                val context = context
                if (context != null) {
                    startButton?.setTextColor(ContextCompat.getColor(context, R.color.gray))
                }
                // Disabled on the first click so the image is queued only once.
                startButton?.isEnabled = false
                firmwareUpdate()
            }
            Unit
        }
    }

    override fun refresh() {
        val remaining = EdelBluetoothManager.queueSize
        // Example: with 20 commands queued and 13 still waiting, this shows 7 sent.
        setCurrent(totalPacketCount - remaining)
    }

    private fun firmwareUpdate() {
        val activity = activity ?: return


        try {
            val fIn = activity.assets.open("_latestMotionBoxFirmware.bin")
            val buffer = fIn.use { toByteArray(it) }
            val length = buffer.size
            // One 66-byte buffer is refilled for every chunk. Byte 0 holds the buffer length, byte
            // 1 the fixed value 0x62, and bytes 2 to 65 the data.
            val packet = ByteArray(66)

            EdelBluetoothManager.addCommand(EdelCommand.resetDevice(), false)
            EdelBluetoothManager.addCommand(EdelCommand.sendAck(500), false)

            EdelBluetoothManager.addCommand(EdelCommand.eraseMemory(), false)

            // Split the image into 64-byte chunks, padding the last one with 0xFF
            var offset = 0
            while (offset < length) {
                packet[1] = 0x62
                for (i in 0..63) {
                    if (offset + i < length) {
                        packet[i + 2] = buffer[offset + i]
                    } else {
                        packet[i + 2] = 0xFF.toByte()
                    }
                }
                packet[0] = packet.size.toByte()
                EdelBluetoothManager.addCommand(EdelCommand.firmwareCommand(packet, 0))
                offset += 64
            }
            EdelBluetoothManager.addCommand(EdelCommand.firmwareFinishCommand())

            // This is the chunk count plus the four other queued commands. For a 1000-byte image,
            // ceil(1000/64) gives 16 chunks. The last chunk starts at offset 960 and holds 40 data
            // bytes and 24 bytes of 0xFF, so the total is 20.
            totalPacketCount = Math.ceil(length / 64.0).toInt() + 4

            (EdelBluetoothManager.processQueue())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Reads one byte at a time until read returns -1; on a read error, the bytes read so far are
     * still returned.
     */
    private fun toByteArray(inputStream: InputStream): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()

        try {
            var b = inputStream.read()
            while (b != -1) {
                byteArrayOutputStream.write(b)
                b = inputStream.read()
            }
            byteArrayOutputStream.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after it.
            byteArrayOutputStream.close()
        }
        return byteArrayOutputStream.toByteArray()
    }

    private fun setCurrent(current: Int) {
        if (totalPacketCount < 0) {
            return
        }

        val layoutParams =
            LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        // A width of 0 with a weight lets the fraction sent set the bar's share of the row; 7 of
        // 20 gives a weight of 0.35.
        layoutParams.weight = current.toFloat() / totalPacketCount
        (view!!.findViewById<View>(R.id.firmware_progress) as ImageView?)?.layoutParams = layoutParams

        val progressText =
            (view!!.findViewById<View>(R.id.firmware_progress_text) as TextView?)
        progressText?.text =
            String.format(Locale.ENGLISH, "PROGRESS: %d%%", (current * 100) / totalPacketCount)

        val packetText = (view!!.findViewById<View>(R.id.firmware_packet_text) as TextView?)
        packetText?.text =
            String.format(Locale.ENGLISH, "%d out of %d packets sent.", current, totalPacketCount)
    }

}
