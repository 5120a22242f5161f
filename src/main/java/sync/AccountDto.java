/*
 * Converts an account record between a string-keyed map and a typed object with a separately
 * supplied server id, and checks whether the account holds app instances other than a given one.
 * createFromMap reads the scalar fields and turns each entry of the nested instance map into an
 * FAppInstance, passing the entry key as that instance's id. toMap reverses this, keying each
 * instance map by the instance's getServerId. The instance list must be set before toMap is
 * called; createFromMap always sets one, starting from an empty list.
 */
package sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDto {
    /**
     * Map keys used both for reading in createFromMap and for writing in toMap, so changing one
     * changes both directions.
     */
    private static final String APPINSTANCE = "appinstances";
    private static final String TYPE = "type";
    private static final String HASHPWD = "hashpwd";
    private static final String NAME = "name";
    private static final String USERNAME = "username";

    /**
     * Not stored in the map: createFromMap takes it as a parameter and toMap leaves it out.
     */
    private String serverId;
    private String username;
    private String name;
    private String hashpwd;
    private String type;
    private List<FAppInstance> appinstances;

    public static AccountDto createFromMap(Map<String,Object> map, String serverId) {
        AccountDto result = new AccountDto();
        result.setServerId(serverId);
        result.setUsername((String)map.get(USERNAME));
        result.setName((String)map.get(NAME));
        result.setType((String)map.get(TYPE));
        result.setHashpwd((String)map.get(HASHPWD));
        // Add all instances
        result.setAppinstances(new ArrayList<>());
        // A missing instances key keeps the empty list set above, so objects built here never
        // return a null list.
        Map<String,Object> appInstances = (Map<String,Object>)map.get(APPINSTANCE);
        if (appInstances != null) {
            for (Map.Entry<String,Object> entry : appInstances.entrySet()) {
                // The nested entry's key becomes the id handed to
                // FAppInstance.Companion.createFromMap.
                String directoryId = entry.getKey();
                Map<String,Object> appinstance = (Map<String,Object>)entry.getValue();
                FAppInstance ai = FAppInstance.Companion.createFromMap(appinstance, directoryId);
                result.getAppinstances().add(ai);
            }
        }
        return result;
    }

    public List<FAppInstance> getAppinstances() {
        return appinstances;
    }

    public String getHashpwd() {
        return hashpwd;
    }

    public String getName() {
        return name;
    }

    public String getServerId() {
        return serverId;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    /** Returns true if account has another instance of app than specified. Returns false if only one instance of app exists
     * (e.g. the param) or if there is no instance at all.
     * @param serverInstanceId serverId of local instance
     */
    public boolean hasAnotherAppInstance(String serverInstanceId) {
        if (appinstances == null)
            return false;
        for (FAppInstance appinstance : appinstances) {
            // Returns true at the first instance whose server id differs, e.g. instances [A, B]
            // with argument A return true at B, while [A], [A, A] or an empty list return false.
            if (!appinstance.getServerId().equals(serverInstanceId))
                return true;
        }
        return false;
    }

    public void setAppinstances(List<FAppInstance> appinstances) {
        this.appinstances = appinstances;
    }

    public void setHashpwd(String hashpwd) {
        this.hashpwd = hashpwd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Map<String, Object> toMap() {
        Map<String,Object> result = new HashMap<>();
        result.put(USERNAME, username);
        result.put(NAME, name);
        result.put(HASHPWD, hashpwd);
        result.put(TYPE, type);
        Map<String,Object> appsMap = new HashMap<>();
        // appinstances must be non-null here; instances sharing one server id collapse into a
        // single map entry, the last one written winning.
        for (FAppInstance appInstance : appinstances) {
            Map<String,Object> instMap = appInstance.toMap();
            appsMap.put(appInstance.getServerId(), instMap);
        }
        result.put(APPINSTANCE, appsMap);
        return result;
    }
}
