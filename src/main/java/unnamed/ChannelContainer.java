/*
 * Contract for a named holder that channels are added to.
 */
package unnamed;

public interface ChannelContainer
{
    String getName();
    void addChannel(Channel channel);
}
