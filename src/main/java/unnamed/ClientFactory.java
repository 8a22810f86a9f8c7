/*
 * Builds a DefaultClient from the configuration's context, name and callback fields.
 */
package unnamed;

public final class ClientFactory implements Client.Factory {
    @Override
    public Client create(Client.Configuration configuration) {
        return new DefaultClient(configuration.context, configuration.name, configuration.callback);
    }
}
