package unnamed;

/**
 * The group that the next M3U entry goes into.
 */
class GroupTitle {
    private final String name;

    private GroupTitle(String name) {
        this.name = name;
    }

    static GroupTitle create(String name) {
        return new GroupTitle(name);
    }

    String getName() {
        return name;
    }
}
