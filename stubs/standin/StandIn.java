// Stand-ins for the home-automation box and its maker's cloud server, started together: from a
// test with StandIn.start() / stop(), or for the program's start with
//   java -Djdk.net.hosts.file=stubs/standin/hosts -cp <classes>:<sqlite-jdbc> standin.StandIn
// (see the README for the multicast route the discovery probe needs).
package standin;

import standin.box.BoxStandIn;
import standin.cloud.CloudStandIn;

public class StandIn {

    public static synchronized void start() throws Exception {
        BoxStandIn.start();
        CloudStandIn.start();
    }

    public static synchronized void stop() {
        CloudStandIn.stop();
        BoxStandIn.stop();
    }

    public static void main(String[] args) throws Exception {
        start();
        BoxStandIn box = BoxStandIn.start();
        System.out.println("standin: box web services https://127.0.0.1:" + box.wsPort() + "/DomoBox/, push socket "
                + box.socketPort() + ", cameras http://127.0.0.1:" + box.cameraPort() + "/camera/; cloud https://127.0.0.1:"
                + Integer.getInteger("standin.cloud.port", CloudStandIn.DEFAULT_UPDATE_PORT) + "/LDWS/");
        Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
        Thread.currentThread().join();
    }
}
