/*
 * Writes a single text line to a file and reads text files back as lists of lines. writeFile calls
 * createFile, which calls createDirectory, so the folder and file exist before the stream opens.
 * Paths are joined by plain concatenation, so folderPath must end with a separator.
 * readLines(String) opens the file and hands the stream to readLines(InputStream). Failures are
 * logged and come back as false, null or an empty list instead of being thrown.
 */
package com.pp.app.financingbook.Util;

import android.util.Log;

import com.pp.app.financingbook.GG.GG_FinancingAPP;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileUtil {
    public static boolean writeFile(String log,String folderPath,String filename) {
        boolean res = false;
        FileOutputStream outputStream =null;

        // The returned File is not checked; a failure here shows up only if opening the stream
        // below throws.
        createFile(folderPath,filename);
        String filePath = folderPath+filename;
        String logLine = log +"\r\n";
        byte[] b;
        try {
            // Opened without the append flag, so the file is truncated and afterwards holds only
            // this one CRLF-terminated line.
            outputStream = new FileOutputStream(new File(filePath));
            BufferedOutputStream bufOutStream;
            bufOutStream = new BufferedOutputStream(outputStream);
            b = logLine.getBytes();
            bufOutStream.write(b);
            bufOutStream.flush();
            bufOutStream.close();
            // Set only after write, flush and close all returned; any exception leaves it false.
            res = true;
        } catch (Exception e2) {
            GG_FinancingAPP.logDebug("writeFile", filePath + ": " + e2);
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                // 已写入的内容不受影响
            }
        }

        return res;
    }

    public static File createFile(String folderPath, String fileName) {
        File file = null;
        createDirectory(folderPath);
        try {
            file = new File(folderPath + fileName);
            if (!file.exists()) {// 如果文件不存在
                file.createNewFile();
            }
        } catch (Exception e) {
            // Null marks a thrown exception; a false result from createNewFile is not checked and
            // still returns the File.
            file = null;
        }
        return file;
    }

    //創建目錄資料夾
    public static boolean createDirectory(String folderPath) {
        boolean res = false;
        try {
            File myFilePath = new File(folderPath);
            if (!myFilePath.exists()) {
                // mkdir creates only the last path element, so the parent must already exist; its
                // result is not checked, so true means only that nothing threw.
                myFilePath.mkdir();
            }
            res = true;
        } catch (Exception e) {
            res = false;
            e.toString();
            Log.i("error:", e+"");
        }
        return res;
    }

    public static ArrayList<String> readLines(String FilePath) {
        ArrayList<String> arrayList = new ArrayList<String>();
        File file = new File(FilePath);
        // A directory path and a missing file both yield an empty list with the same log message.
        if(file.isDirectory()){
            GG_FinancingAPP.logDebug("ReadFileLine","The File doesn't not exist.");
        }else{
            try {
                arrayList = readLines(new FileInputStream(file));
            }catch (FileNotFoundException e) {
                GG_FinancingAPP.logDebug("ReadFileLine","The File doesn't not exist.");
            }
        }
        return  arrayList;
    }

    /**
     * Reads the stream to its end and closes it. After a read error the list holds the lines read
     * so far.
     */
    public static ArrayList<String> readLines(InputStream instream) {
        ArrayList<String> arrayList = new ArrayList<String>();
        try {
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            //分行讀取
            while((line = buffreader.readLine()) != null) {
                // readLine drops line terminators, so the CRLF added by writeFile does not appear
                // in the returned strings.
                arrayList.add(line);
            }
            //關閉輸入流
            instream.close();
        } catch (IOException e) {
            GG_FinancingAPP.logDebug("ReadFileLine", e.getMessage());
        }
        return  arrayList;
    }
}
