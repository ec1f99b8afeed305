// Stand-in for an EaseMob chat group. The stand-in has no groups; the app only declares a field
// of this type.
package com.easemob.chat;

public class EMGroup {
}
