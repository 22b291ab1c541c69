/*
 * Registers two Spring beans: a lock service wrapping any available lock template, and an aspect
 * built from that service and created after it.
 */
package cn.selronia.lock.config;

import cn.selronia.lock.aspect.LockAspect;
import cn.selronia.lock.service.LockService;
import cn.selronia.lock.template.LockTemplate;

import java.util.concurrent.locks.Lock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
public class LockAutoConfig {

    @Bean
    public <L extends Lock> LockService<L> lockService(@Autowired(required = false) LockTemplate<L> lockTemplate) {
        return new LockService<>(lockTemplate);
    }

    @Bean
    @DependsOn("lockService")
    public LockAspect lockAspect(LockService<Lock> lockService) {
        return new LockAspect(lockService);
    }

}
