// Stand-in for the commerce SDK's user-type answer: the list of type codes (e.g. "C2").
package unnamed;

import java.util.List;

public class UserTypeResult {
    private final List<String> types;

    public UserTypeResult(List<String> types) {
        this.types = types;
    }

    public List<String> getTypes() {
        return types;
    }
}
