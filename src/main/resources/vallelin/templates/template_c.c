<#assign module = type + instance>
<#function hex value><#local digits = "0123456789ABCDEF"><#return digits[(value / 16)?floor] + digits[value % 16]></#function>
#include <xc.h>
#include "${module?lower_case}.h"
<#list initializers as init>

<#if init.comment?has_content>
// ${init.comment}
</#if>
void ${module}_${init.name}(void) {
<#list init.registers as register>
    ${register.name} = 0x${hex(register.value)};
</#list>
}
</#list>
