/*
 * Reads and writes zip archives with java.util.zip streams. listEntries and unzip walk an archive
 * entry by entry, and unzip writes each file through extractEntry under a destination folder.
 * zipFiles packs a list of paths into a flat archive, and zipDirectory walks a folder tree
 * recursively through addDirectoryToZip. The origin field is reused by zipFiles for each input
 * file and closed after each one; the other methods close their streams through use blocks.
 */
package app.notes.model

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

class ZipUtils {
    /**
     * This 6144-byte buffer serves zipFiles and extractEntry; addDirectoryToZip uses its own
     * 2048-byte buffer.
     */
    private val bufferSize = 6 * 1024
    private lateinit var origin: BufferedInputStream

    /**
     * Returns entry names in archive order, directory entries included; an empty archive gives an
     * empty array.
     */
    fun listEntries(zipFilePath: String): Array<String> {
        val names = ArrayList<String>()
        ZipInputStream(FileInputStream(zipFilePath)).use { zis ->
            var entry = zis.nextEntry

            while (entry != null) {
                names.add(entry.name)
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }

        return names.toTypedArray()
    }

    fun unzip(zipFilePath: String, destDirectory: String) {
        val destDir = File(destDirectory)

        if (!destDir.exists()) {
            // mkdir makes only the last folder level; missing parents for file entries are made by
            // mkdirs below.
            destDir.mkdir()
        }

        ZipInputStream(FileInputStream(zipFilePath)).use { zipIn ->
            var entry = zipIn.nextEntry

            // iterates over entries in the zip file

            while (entry != null) {
                // Entry names are joined as given, so an entry named "../a.txt" resolves one level
                // above destDirectory, fails the prefix check below and is skipped.
                val filePath = destDirectory + File.separator + entry.name
                // Skip entries that would end up outside the destination directory
                if (!File(filePath).canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                    zipIn.closeEntry()
                    entry = zipIn.nextEntry
                    continue
                }
                if (!entry.isDirectory) {
                    // A file's folders are made here too, for archives without directory entries.
                    File(filePath).parentFile?.mkdirs()
                    extractEntry(zipIn, filePath)
                } else {
                    val dir = File(filePath)
                    dir.mkdir()
                }
                zipIn.closeEntry()
                entry = zipIn.nextEntry
            }
        }
    }

    // Extract entry for unzipping files
    private fun extractEntry(zipIn: ZipInputStream, filePath: String) {
        // FileOutputStream truncates any file already at this path. zipIn.read returns -1 at the
        // end of the current entry, so only that entry's bytes are copied.
        BufferedOutputStream(FileOutputStream(filePath)).use { bos ->
            val bytesIn = ByteArray(this.bufferSize)
            var read: Int
            while (true) {
                read = zipIn.read(bytesIn)
                if (read == -1) {
                    break
                }
                bos.write(bytesIn, 0, read)
            }
        }
    }


    /**
     * Each path becomes one entry named by its last segment, so the archive is flat. Two inputs
     * ending in the same name give a duplicate entry name, which ZipOutputStream rejects with a
     * ZipException.
     */
    fun zipFiles(files: Array<String>, zipFile: String) {
        val data = ByteArray(bufferSize)
        ZipOutputStream(
                BufferedOutputStream(FileOutputStream(zipFile))
        ).use { destination ->

            for (v in files) {
                origin = BufferedInputStream(FileInputStream(v), bufferSize)
                try {

                    // Entry name is the part of the path after the last "/"
                    val lastIndex = v.lastIndexOf("/")

                    // Example: "files/a/b.txt" gives "b.txt". A path without "/" gives index -1,
                    // so the whole path is kept.
                    val name = v.substring(lastIndex + 1)
                    destination.putNextEntry(ZipEntry(name))

                    var count: Int
                    while (true) {
                        count = origin.read(data, 0, bufferSize)

                        if (count == -1) {
                            break
                        }
                        destination.write(data, 0, count)
                    }
                } finally {
                    origin.close()
                }
            }
        }
    }

    // Zip a folder
    fun zipDirectory(directory: String, zipFile: String) {
        // Entries are named relative to this folder, starting from an empty base, so the folder's
        // own name is not part of any entry.
        val sourceFolder = File(directory)
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { zos -> addDirectoryToZip(zos, sourceFolder, "") }
    }

    @Throws(IOException::class)
    private fun addDirectoryToZip(zos: ZipOutputStream, srcFile: File, base: String) {
        val buffer = ByteArray(2048)
        // listFiles returns null when srcFile is not a readable directory, and the !! then throws
        // a NullPointerException.
        val files = srcFile.listFiles()!!
        for (file in files) {
            if (file.isDirectory) {
                // The trailing separator marks a directory entry, named by its path from the
                // zipped folder.
                val zipEntry = ZipEntry(base + file.name + File.separator)
                zipEntry.time = file.lastModified()
                zipEntry.size = file.length()

                Log.i("zip", "Adding Directory: " + file.name)
                zos.putNextEntry(zipEntry)
                // base becomes this directory's path with a trailing separator, so deeper levels
                // keep all their parents in their entry names.
                addDirectoryToZip(zos, file, base + file.name + File.separator)
            } else {

                // Files whose names end in .zip are not added; for them only closeEntry runs on
                // whatever entry is currently open.
                if (!file.name.endsWith(".zip")) {
                    FileInputStream(file).use { fis ->
                        BufferedInputStream(fis).use { bis ->

                            val str = base + file.name

                            Log.i("zip", "Adding file: $str")

                            val zipEntry = ZipEntry(str)
                            zipEntry.time = file.lastModified()
                            zipEntry.size = file.length()

                            // putNextEntry closes any previous open entry before starting this
                            // one.
                            zos.putNextEntry(zipEntry)
                            var bytesRead = bis.read(buffer)
                            while (bytesRead != -1) {
                                zos.write(buffer, 0, bytesRead)
                                bytesRead = bis.read(buffer)
                            }
                        }
                    }
                } else {
                    zos.closeEntry()
                }
            }
        }
    }
}
