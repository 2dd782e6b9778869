/*
 * Zip helpers: unzip extracts an archive into a new folder named after the zip file, and zip
 * archives one file or folder tree with entry names relative to its parent. Extraction checks each
 * target path with checkInsideDir before writing. zip walks folders by recursion through addToZip,
 * adding an entry for each empty folder. Every stream is closed in a finally block.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.StringUtils4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 解压zip工程文件到指定文件夹下面
     *
     * @param zipFile zipfile
     * @param dirName 目标文件夹
     * @throws IOException
     */
    public static void unzip(String zipFile, String dirName) throws IOException {
        ZipInputStream Zin = new ZipInputStream(new FileInputStream(zipFile));//输入源zip路径
        try {
        String zipName = zipFile.substring(zipFile.lastIndexOf("/") + 1);
        // The output folder is dirName plus the zip's name without its last extension, e.g.
        // "/x/report.zip" into "/out" gives "/out/report".
        String zipDir = zipName.lastIndexOf(".") >= 0 ? zipName.substring(0, zipName.lastIndexOf(".")) : zipName;
        File file = new File(dirName, zipDir);
        //如果指定目录不存在,则创建./当前目录，如:"/test"
        if (!file.exists()) {
            file.mkdirs();
        }
        // From here on, dirName is the absolute output folder that every entry is checked against.
        dirName = file.getAbsolutePath();
        ZipEntry entry;
        String szName;

        while ((entry = Zin.getNextEntry()) != null) {
            szName = entry.getName();

            if (entry.isDirectory()) {//对自压缩文件中空文件夹的处理
                szName = StringUtils4.substring(szName, -1, 0);
                File file1 = new File(StringUtils4.buildString(StringUtils4.newBuilder(dirName), File.separator, szName));
                checkInsideDir(dirName, file1);
                file1.mkdirs();
            } else {
                //获取文件名
                String zipFileName = szName.substring(szName.lastIndexOf("/") + 1);
                File file1 = new File(StringUtils4.buildString(StringUtils4.newBuilder(dirName), File.separator, zipFileName));
                // Runs before the output stream opens, so a rejected entry creates no file.
                checkInsideDir(dirName, file1);

                FileOutputStream out = new FileOutputStream(file1);//输出目的
                try {
                int len;
                byte[] buffer = new byte[1024];
                // Reading from the ZipInputStream stops at the end of the current entry, not at
                // the end of the archive.
                while ((len = Zin.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
                } finally {
                    out.close();
                }
            }

        }
        } finally {
            Zin.close();
        }
    }

    private static void checkInsideDir(String dirName, File target) throws IOException {
        String base = new File(dirName).getCanonicalPath();
        String path = target.getCanonicalPath();
        // Compares canonical paths, so ".." segments and symbolic links are resolved first; the
        // separator suffix stops "/out/report2" from passing as inside "/out/report".
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Zip entry is outside of the target folder: " + target.getPath());
        }
    }

    /**
     * 压缩文件和文件夹
     *
     * @param srcFileString 要压缩的文件或文件夹
     * @param zipFileString 压缩完成的Zip路径
     * @throws IOException
     */
    public static void zip(String srcFileString, String zipFileString) throws IOException {
        //创建ZIP
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
        try {
        //创建文件
        File file = new File(srcFileString);
        //压缩
        addToZip(file.getAbsoluteFile().getParent() + File.separator, file.getName(), outZip);
        //完成和关闭
        outZip.finish();
        } finally {
            outZip.close();
        }
    }

    /**
     * 压缩文件
     *
     * @throws IOException
     */

    public static void addToZip(String folderString, String fileString, ZipOutputStream outZip) throws IOException {
        // A null stream adds nothing and reports no error.
        if (outZip == null) return;
        File folder = new File(StringUtils4.concat(folderString, fileString));
        if (folder.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(folder);
            try {
            outZip.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                outZip.write(buffer, 0, len);
            }
            } finally {
                inputStream.close();
            }
            outZip.closeEntry();
        } else {
            String[] fileList = folder.list();
            //如果没有子文件, 则添加进去即可
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(StringUtils4.newBuilder(fileString).append(File.separator).toString());
                outZip.putNextEntry(zipEntry);
                outZip.closeEntry();
            }
            //如果有子文件, 遍历子文件
            for (int i = 0; i < fileList.length; i++) {
                // Each child recurses with the same folder prefix and a longer relative name, so
                // entry names keep the folder structure below the source.
                addToZip(folderString, StringUtils4.newBuilder(fileString).append(File.separator).append(fileList[i]).toString(), outZip);
            }
        }
    }

}
