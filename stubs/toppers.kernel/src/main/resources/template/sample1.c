/* @(UNAME).@(LANG): sample application of the kernel in @(SRCDIR) */
#include "kernel.h"

void main_task(int exinf)
{
}
