/*
 * Reads and writes a length-prefixed text record in an I2C EEPROM exposed as a sysfs file. The
 * constructor scans the directories under the edge.eeprom.dir system property, default
 * /sys/bus/i2c/devices, and remembers the first one containing an "eeprom" entry; every later read
 * and write uses that path. A record is a two-byte little-endian length followed by the text
 * bytes: writeEEPromWithLength produces that layout, and getAllData and getSN decode it through
 * readEEProm and getLength.
 */
package com.fenvero.edgemanagement.util;

import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class EEProm {

    private final String TAG = this.getClass().getSimpleName();

    private final String I2C_PATH = System.getProperty("edge.eeprom.dir", "/sys/bus/i2c/devices");
    private final String EEPROM_NAME = "eeprom";
    /**
     * Null when no device directory has an eeprom entry.
     */
    private String eeprom_path;
    public EEProm() {
        initEEProm();
    }
    private void initEEProm() {
        eeprom_path = getEEPRomPath();
    }
    private String getEEPRomPath() {
        String eeprom;
        String[] paths = getI2CPaths(I2C_PATH);
        // File.listFiles gives no ordering guarantee, so with several EEPROMs the one chosen can
        // vary.
        for(String path:paths){
            eeprom = appendSlash(path,EEPROM_NAME);
            File file = new File(eeprom);
            if(file.exists()){
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    public String[] getI2CPaths(String directory){
        List<String> dirs = new ArrayList<String>();
        File[] files = getI2CList(directory);
        // listFiles returns null for a missing or unreadable directory; returning an empty array
        // keeps getEEPRomPath's loop from failing.
        if(files == null) return new String[0];
        for(File file:files){
            dirs.add(file.getAbsolutePath());
        }
        return dirs.toArray(new String[dirs.size()]);
    }
    public File[] getI2CList(String directory){
        return new File(directory).listFiles();
    }
    private String appendSlash(String directory,String eeprom_dir){
        if(directory.endsWith("/")){
            return directory + eeprom_dir;
        } else{
            return directory + "/" + eeprom_dir;
        }
    }

    //read data from eeprom
    public byte[] readEEProm() throws FileNotFoundException {
        byte[] buffer = new byte[1024];
        List<byte[]> data_list = new ArrayList<>();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(eeprom_path);
            // Each buffer is stored whole even after a short read, so a 1500-byte file yields two
            // chunks and a 2048-byte result whose last 548 bytes are zero; a fresh buffer each
            // pass keeps stored chunks from being overwritten.
            while (fileInputStream.read(buffer) != -1) {
                data_list.add(buffer);
                buffer = new byte[1024];
            }
            fileInputStream.close();

        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            // Other I/O errors are printed, and the chunks read so far are still returned.
            e.printStackTrace();
        }finally {
            try {
                if(fileInputStream != null)
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ByteBuffer result = ByteBuffer.allocate(data_list.size()*1024);
        for(byte[] content:data_list){
            result.put(content);
        }
        return result.array();
    }
    //notice : the first 2 byte is the length of context
    public int writeEEPromWithLength(String content) throws IOException {
        Logger.e(TAG,"content  :  " + content );
        // For "sn=AB12" the buffer holds 07 00 followed by the seven text bytes, encoded in the
        // platform default charset.
        ByteBuffer result = ByteBuffer.allocate(content.getBytes().length + 2);
        result.order(ByteOrder.LITTLE_ENDIAN);
        result.putShort((short) content.getBytes().length);
        result.put(content.getBytes());
        writeEEProm(result.array());
        // Always 0; failures surface as IOException instead.
        return 0;
    }
    private void writeEEProm(byte[] content) throws IOException {
        Logger.e(TAG,"content.lengeht = " + content.length );
        // Opened without append, so the write begins at the first byte of the file.
        OutputStream fs = new FileOutputStream(new File(eeprom_path));
        try {
            fs.write(content,0,content.length);
        } finally {
            fs.close();
        }
    }
    public String getAllData() throws FileNotFoundException {
        byte[] data = readEEProm();
        short lenth = getLength(data);
        // 2 + lenth must stay within the bytes read, for example at most 2046 content bytes in a
        // 2048-byte read; a blank EEPROM's 0xFF 0xFF reads as -1.
        if(lenth < 0 || lenth > data.length - 2){
            return "EEProm format error";
        }
        String decodedValue = new String(data,2,lenth);
        // A record without any '=' is rejected too; both checks return the same text instead of
        // throwing.
        if(!decodedValue.contains("=")){
            return "EEProm format error";
        } else{
            return decodedValue;
        }
    }
    public String getSN(){
        String sn = null;
        try {
            byte[] data = readEEProm();
            short lenth = getLength(data);
            if(lenth < 0 || lenth > data.length - 2){
                return null;
            }
            String decodedValue = new String(data,2,lenth);
            String[] splits = decodedValue.split(";");
            if(splits.length > 0){
                String sub_str = splits[0];
                // The serial number is taken only from the first ';'-separated field when it
                // starts with "sn" and holds an '=', using the text after the first '='.
                if(sub_str.startsWith("sn") && sub_str.contains("=")){
                    // With limit -1, empty fields are kept, so "sn=" yields an empty string; the
                    // value ends at any second '=', so "sn=a=b" gives "a".
                    sn = sub_str.split("=", -1)[1];
                    sn = Tools.replaceBlank(sn);
                }
            }
            return sn;
        } catch (FileNotFoundException e) {
            // A missing device file yields null here, while getAllData rethrows it.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Little-endian: bytes 07 00 give 7, 2C 01 give 300 and FF FF give -1; data must hold at least
     * two bytes.
     */
    public short getLength(byte[] data){
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(data[0]);
        byteBuffer.put(data[1]);
        return byteBuffer.getShort(0);
    }
}
