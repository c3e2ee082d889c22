/*
 * Checks the torrc text that TorRcBuilder makes. The five base lines always come out. When bridges
 * are given, they add UseBridges and one Bridge line for each bridge, plus a ClientTransportPlugin
 * line only for a transport that has a plugin.
 */
package labs.pegora.btc_wallet.net;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TorRcBuilderTest {

  @Test
  public void torrcHasTheBaseLinesAndBridgesOnlyWhenGiven() {
    String base = "DataDirectory /data/tor\n"
        + "SOCKSPort 127.0.0.1:9050 IsolateSOCKSAuth\n"
        + "Log notice stdout\n"
        + "AutomapHostsOnResolve 1\n"
        + "MaxCircuitDirtiness 120\n";
    // With no bridges, the SNOWFLAKE transport adds nothing to the base lines.
    assertEquals(base, TorRcBuilder.INSTANCE.build(
        new TorRcBuilder.Config("/data/tor", 9050, List.of(), "SNOWFLAKE", true)));
    assertEquals(base + "UseBridges 1\nBridge snowflake 192.0.2.3:80\n"
            + "ClientTransportPlugin SNOWFLAKE socks5 127.0.0.1:0\n",
        TorRcBuilder.INSTANCE.build(new TorRcBuilder.Config(
            "/data/tor", 9050, List.of("snowflake 192.0.2.3:80"), "SNOWFLAKE", true)));
    // A transport with no plugin keeps the bridge lines alone.
    assertEquals(base + "UseBridges 1\nBridge 192.0.2.3:80\n",
        TorRcBuilder.INSTANCE.build(new TorRcBuilder.Config(
            "/data/tor", 9050, List.of("192.0.2.3:80"), "MANUAL", true)));
  }
}
