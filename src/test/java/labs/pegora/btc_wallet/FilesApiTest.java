/*
 * Drives FilesApi over the Pigeon channel. One file goes through write, exists, list, read and
 * delete, and its bytes come back unchanged. A missing file and bad names come back as error
 * replies, whose first element is the error code.
 */
package labs.pegora.btc_wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesApiTest {

  @Test
  public void filesAreWrittenListedReadAndDeleted() throws Exception {
    DartSide dart = new DartSide();
    byte[] bytes = {1, 2, 3};
    assertEquals(true, dart.value("FilesApi.writeFile", "notes.bin", bytes));
    assertEquals(true, dart.value("FilesApi.fileExists", "notes.bin"));
    assertEquals(List.of("notes.bin"), dart.value("FilesApi.listFiles"));
    assertArrayEquals(bytes, (byte[]) dart.value("FilesApi.readFile", "notes.bin"));
    assertEquals(true, dart.value("FilesApi.deleteFile", "notes.bin"));
    // A second delete of a name that is already gone answers false, not an error.
    assertEquals(false, dart.value("FilesApi.deleteFile", "notes.bin"));
    assertEquals(false, dart.value("FilesApi.fileExists", "notes.bin"));
  }

  @Test
  public void missingFileAndBadNamesAreErrors() throws Exception {
    DartSide dart = new DartSide();
    assertEquals("not_found", dart.call("FilesApi.readFile", "absent").get(0));
    assertEquals("invalid_name", dart.call("FilesApi.writeFile", "", new byte[1]).get(0));
    // A name that climbs out with .. is refused as invalid_name, just as the empty name above is.
    assertEquals("invalid_name", dart.call("FilesApi.readFile", "../shared_prefs/key_vault.xml").get(0));
  }
}
