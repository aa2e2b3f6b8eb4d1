package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the proxy password of the client settings to each connection's request context.
 */
public final class ClientInfoAdapter {
  @Nullable
  private final ClientInfo clientInfo;

  public ClientInfoAdapter(@Nullable ClientInfo clientInfo) {
    this.clientInfo = clientInfo;
  }

  @NotNull
  public HttpContext createContext(@Nullable DialogListener2 listener) {
    return new HttpContext(clientInfo, listener instanceof ActionContext ? (ActionContext) listener : null);
  }
}
