package oaserver;

/** One server method: {@code action -> method -> Handler}. */
public interface Handler {

    Reply handle(Call call) throws Exception;
}
