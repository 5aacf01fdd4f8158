/*
 * Request that carries one account code in a client_acc_code element. The constructor calls build,
 * so toBytes is ready at once.
 */
package com.evvevik.protocol.message.account;

import com.evvevik.protocol.message.RequestMessage;

public final class AccountMessage extends RequestMessage
{
  private String accountCode = null;

  public AccountMessage(String accountCode)
  {
    this.accountCode = accountCode;
    // Calling build again would append the element a second time. A null code appears as the text
    // "null".
    build();
  }

  @Override
  public final void appendFields()
  {
    this.content = (this.content + "<client_acc_code>" + this.accountCode + "</client_acc_code>");
  }
}
