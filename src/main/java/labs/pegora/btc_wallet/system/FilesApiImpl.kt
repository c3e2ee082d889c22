/*
 * Keeps named files for Dart in the app's private storage, under files/app_files. A name is one
 * path segment; an empty name or one holding a separator is refused with invalid_name, and
 * reading a file that is not there gives not_found. Other failures reach Dart with the
 * exception's class name as the code, as LogSignerApiImpl reports them.
 */
package labs.pegora.btc_wallet.system

import android.content.Context
import labs.pegora.btc_wallet.generated.FilesApi
import labs.pegora.btc_wallet.generated.FlutterError
import java.io.File

class FilesApiImpl(private val context: Context) : FilesApi {

    private val dir: File
        get() = File(context.filesDir, "app_files").also { it.mkdirs() }

    private fun fileOf(name: String): File {
        if (name.isEmpty() || name.contains('/') || name == "." || name == "..") {
            throw FlutterError("invalid_name", "Invalid file name: $name", null)
        }
        return File(dir, name)
    }

    /** Runs block and hands its value, or its failure as a FlutterError, to callback. */
    private fun <T> answer(callback: (Result<T>) -> Unit, block: () -> T) {
        val result = try {
            Result.success(block())
        } catch (e: FlutterError) {
            Result.failure(e)
        } catch (e: Exception) {
            Result.failure(FlutterError(e.javaClass.simpleName, e.message, null))
        }
        callback(result)
    }

    override fun listFiles(callback: (Result<List<String>>) -> Unit) = answer(callback) {
        dir.listFiles()?.filter { it.isFile }?.map { it.name }?.sorted() ?: emptyList()
    }

    override fun readFile(name: String, callback: (Result<ByteArray>) -> Unit) = answer(callback) {
        val file = fileOf(name)
        if (!file.isFile) throw FlutterError("not_found", "No file named $name", null)
        file.readBytes()
    }

    override fun writeFile(name: String, bytes: ByteArray, callback: (Result<Boolean>) -> Unit) = answer(callback) {
        fileOf(name).writeBytes(bytes)
        true
    }

    /** True when a file was deleted, false when there was none. */
    override fun deleteFile(name: String, callback: (Result<Boolean>) -> Unit) = answer(callback) {
        val file = fileOf(name)
        file.isFile && file.delete()
    }

    override fun fileExists(name: String, callback: (Result<Boolean>) -> Unit) = answer(callback) {
        fileOf(name).isFile
    }
}
