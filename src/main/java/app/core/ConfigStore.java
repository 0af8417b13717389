/*
 * Reads settings from SQConfig.cfg under Client.baseDir as a java Properties file and exposes them
 * through getters. The static block creates an empty file when the class is first loaded. Each new
 * ConfigStore reads the file once. If reading fails, the properties stay empty and every getter
 * returns its default.
 */
package app.core;

import com.talnonex.setqq.Client;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class ConfigStore {
    private static final File configFile = new File(Client.baseDir + "SQConfig.cfg");
    
    static {
    	if(!configFile.exists()) {
    		try{
    			// If creation fails the error is ignored, and the constructor's read then fails
    			// and leaves the defaults.
    			configFile.createNewFile();
    		}catch(IOException ioe) {
    			
    		}
    	}
    }
    
    
    
    private Properties properties = new Properties();

    public ConfigStore() {
        try (FileReader reader = new FileReader(configFile)) {
            this.properties.load(reader);
        } catch (IOException e) {
        }
    }

    public boolean isCardMonitorEnabled() {
        String value = this.properties.getProperty("card_monitor", "false");
        // Only the exact text "true" enables it; "TRUE" or any other value gives false.
        return value == null ? false : value.equals("true");
    }
    
    public String getCard() {
        return this.properties.getProperty("card", "");
    }
    
    public String getJoinMessage() {
        return this.properties.getProperty("join", "");
    }
    
    public String getLeaveMessage() {
        return this.properties.getProperty("leave", "");
    }
    
    public String getRobotJoinMessage() {
        return this.properties.getProperty("robot_join", "");
    }
}
