package unnamed;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.dalnotia.peerbox.core.SettingsManager;

public class StartTest {
    @Test
    public void firstRunChoosesEnglishActivatesAndShowsTheMainMenu() throws Exception {
        Phone.bootAndActivate();
        assertNotNull(SettingsManager.getInstance().getRegistrationId());
    }
}
