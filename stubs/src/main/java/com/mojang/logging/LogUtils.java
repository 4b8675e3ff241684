// Stand-in for the host (Mojang).
package com.mojang.logging;

public class LogUtils  {
}
