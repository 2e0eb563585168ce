package unnamed;

import java.util.List;

/**
 * The user types the user-type server answers for this device, e.g. "C2" for a bought user.
 */
public class UserTypeResult {
    private final List<String> types;

    public UserTypeResult(List<String> types) {
        this.types = types;
    }

    public List<String> getTypes() {
        return types;
    }
}
