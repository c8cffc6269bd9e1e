<#assign module = type + instance>
#ifndef ${module}_H
#define ${module}_H
<#list initializers as init>

<#if init.comment?has_content>
// ${init.comment}
</#if>
void ${module}_${init.name}(void);
</#list>

#endif
