/*
 * Runnable that, when run, passes the held object's fields d, b and c to a.access$4400.
 */
package com.tencent.android.tpush.service.b;

class c
  implements Runnable
{
  final b a_3;

  c(b outer)
  {
    this.a_3 = outer;
  }

  @Override
  public void run()
  {
    a.access$4400(this.a_3.d, this.a_3.b, this.a_3.c);
  }
}
