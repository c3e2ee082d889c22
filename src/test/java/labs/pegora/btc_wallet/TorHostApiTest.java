/*
 * Drives TorHostApi over the Pigeon channel with the tor binary that DartSide points to. The cases
 * are a direct start that launches nothing, a full Tor start with its statuses, isolation
 * credentials, logs and stop, a Tor process that dies and is started again, and a missing binary.
 * Statuses arrive on their own through TorStatusCallbackApi.onStatus, so tests wait on
 * DartSide.statuses with awaitStatus before they assert.
 */
package labs.pegora.btc_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import labs.pegora.btc_wallet.generated.SocksEndpointResult;
import labs.pegora.btc_wallet.generated.TorConfigInput;
import labs.pegora.btc_wallet.generated.TorTransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorHostApiTest {

  private static TorConfigInput config(boolean useTor) {
    // No pluggable transport and no bridges; only useTor changes between tests.
    return new TorConfigInput(TorTransport.NONE, List.of(), useTor);
  }

  /** Runs the main looper until status is reached or five seconds pass. */
  private static void awaitStatus(DartSide dart, String status) {
    // 250 rounds of 20 ms make the five seconds. On timeout the method returns quietly and leaves
    // the next assertion to fail.
    for (int i = 0; i < 250 && !dart.statuses.contains(status); i++) {
      dart.settle(20);
    }
  }

  @Test
  public void directStartNeedsNoTor() throws Exception {
    DartSide dart = new DartSide();
    // With useTor false the reply is the fixed direct endpoint, with port 0 and empty credentials,
    // and the status stays stopped.
    assertEquals(new SocksEndpointResult("direct", 0L, "", ""),
        dart.value("TorHostApi.start", config(false)));
    assertEquals("stopped", dart.value("TorHostApi.status"));
  }

  @Test
  public void torStartsReportsEachStatusAndStops() throws Exception {
    DartSide dart = new DartSide();
    SocksEndpointResult endpoint = (SocksEndpointResult) dart.value("TorHostApi.start", config(true));
    assertEquals("127.0.0.1", endpoint.getHost());
    assertEquals(32, endpoint.getPassword().length());
    awaitStatus(dart, "ready");
    // The whole list is compared, so an extra, repeated or reordered status fails the test.
    assertEquals(List.of("bootstrapping", "bootstrapping:0", "bootstrapping:10", "bootstrapping:45",
        "bootstrapping:75", "ready"), dart.statuses);
    // A second start while Tor runs launches nothing, so it hands back the running endpoint.
    assertEquals(endpoint, dart.value("TorHostApi.start", config(true)));
    assertEquals("ready", dart.value("TorHostApi.status"));
    assertEquals(endpoint, dart.value("TorHostApi.socksEndpoint"));

    SocksEndpointResult isolated =
        (SocksEndpointResult) dart.value("TorHostApi.newIsolationCredentials", "example.com");
    // The same domain gets the same credentials again and another domain gets different ones,
    // while all of them share the running SOCKS port.
    assertEquals(isolated, dart.value("TorHostApi.newIsolationCredentials", "example.com"));
    assertNotEquals(isolated, dart.value("TorHostApi.newIsolationCredentials", "example.org"));
    assertEquals(endpoint.getPort(), isolated.getPort());

    List<?> logs = (List<?>) dart.value("TorHostApi.latestLogs");
    // The latest log line records the switch to ready.
    assertTrue(logs.get(logs.size() - 1).toString().endsWith("status -> ready"));
    assertEquals(true, dart.value("TorHostApi.stop"));
    assertEquals("stopped", dart.value("TorHostApi.status"));
  }

  @Test
  public void torThatExitsIsReportedFailedAndStartsAgain() throws Exception {
    DartSide dart = new DartSide();
    dart.value("TorHostApi.start", config(true));
    awaitStatus(dart, "ready");
    // Destroying every child process of the test JVM kills the running Tor process, and the app
    // must notice this and report failed.
    ProcessHandle.current().children().forEach(ProcessHandle::destroy);
    awaitStatus(dart, "failed");
    assertEquals("failed", dart.value("TorHostApi.status"));

    // Cleared so that the next wait and its checks see only the statuses of the second start.
    dart.statuses.clear();
    dart.value("TorHostApi.start", config(true));
    awaitStatus(dart, "ready");
    assertEquals("ready", dart.value("TorHostApi.status"));
    assertEquals(true, dart.value("TorHostApi.stop"));
  }

  @Test
  public void missingTorBinaryFails() throws Exception {
    DartSide dart = new DartSide();
    // The folder is changed after the activity is set up, yet the start still fails. The start
    // call itself returns a value, and failed is the only status sent.
    RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/nonexistent";
    dart.value("TorHostApi.start", config(true));
    awaitStatus(dart, "failed");
    assertEquals(List.of("failed"), dart.statuses);
    assertEquals("failed", dart.value("TorHostApi.status"));
  }
}
