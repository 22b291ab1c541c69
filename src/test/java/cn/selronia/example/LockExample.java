/*
 * Runs a Spring Boot application that, for each command-line argument, prints a line under that
 * key's lock through LockService. It then calls its own Locked report method and closes the
 * context.
 */
package cn.selronia.example;

import cn.selronia.lock.annotation.Locked;
import cn.selronia.lock.service.LockService;
import cn.selronia.lock.template.ReentrantLockTemplate;

import java.util.concurrent.locks.ReentrantLock;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * Example application: locks each key given as an argument through LockService, then calls its own
 * Locked method. LockAutoConfig comes in through auto-configuration, as in any application.
 */
@SpringBootApplication
public class LockExample {

    @Bean
    public ReentrantLockTemplate lockTemplate() {
        return new ReentrantLockTemplate();
    }

    @Locked(keys = "report")
    public void report(LockService<ReentrantLock> lockService) {
        System.out.println("@Locked report ran holding key report: " + lockService.getLock("report").isHeldByCurrentThread());
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        ConfigurableApplicationContext context = SpringApplication.run(LockExample.class, args);
        // getBean with the raw LockService class gives an unchecked conversion, which the
        // annotation on main suppresses.
        LockService<ReentrantLock> lockService = context.getBean(LockService.class);
        for (String key : args) {
            lockService.execute(() -> System.out.println("ran under key " + key + " holding it: "
                    + lockService.getLock(key).isHeldByCurrentThread()), key);
        }
        // Called on the bean from the context, not on a new instance, so the aspect advises it and
        // report prints true.
        context.getBean(LockExample.class).report(lockService);
        context.close();
    }

}
