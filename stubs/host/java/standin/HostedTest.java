package standin;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the app in its host, Robolectric, with the server stand-in running and a
 * new process for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @BeforeClass
    public static void server() {
        Host.server();
    }

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }
}
